package com.mivovex;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Callback of chat_send_subject. Success closes the screen; only a failure enables send again.
 */
class ComposeMessageActivity$2 implements SupabaseGameApi.Callback {
    final ComposeMessageActivity this$0;

    public ComposeMessageActivity$2(ComposeMessageActivity activity) {
        this.this$0 = activity;
    }

    public static void runOkHandler(ComposeMessageActivity$2 callback) {
        GameToast.makeText(callback.this$0,"تم إرسال الرسالة",Toast.LENGTH_SHORT).show();SmartSync.emit("messages");callback.this$0.finish();
    }

    public static void runFailHandler(ComposeMessageActivity$2 callback) {
        ComposeMessageActivity.getSend(callback.this$0).setEnabled(true);ComposeMessageActivity.getStatus(callback.this$0).setText("تعذر إرسال الرسالة — حاول مرة أخرى");
    }

    @Override
    public void ok(JSONObject r) {
        this.this$0.runOnUiThread(new ComposeMessageRunnableDispatcher(this, 0));
    }

    @Override
    public void fail(String m) {
        this.this$0.runOnUiThread(new ComposeMessageRunnableDispatcher(this, 1));
    }
}
