package com.mivovex;

import org.json.JSONObject;

/**
 * Callback for a live village snapshot question. It keeps the question so the reply can be built
 * from both the question and the server JSON.
 */
class GameAssistantActivity$1 implements SupabaseGameApi.Callback {
    final GameAssistantActivity this$0;
    final String val$q;

    public GameAssistantActivity$1(GameAssistantActivity activity, String question) {
        this.this$0 = activity;
        this.val$q = question;
    }

    @Override
    public void ok(final JSONObject json) {
        final GameAssistantActivity activity = this.this$0;
        final String question = this.val$q;
        // View updates must run on the UI thread, so the whole reply is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameAssistantActivity.getStatus(activity).setText("");
                String liveSnapshotAnswer = GameAssistantActivity.getLiveSnapshotAnswer(activity, question, json);
                GameAssistantActivity.setLastAnswer(activity, liveSnapshotAnswer);
                GameAssistantActivity.addBotText(activity, liveSnapshotAnswer);
            }
        });
    }

    @Override
    public void fail(String error) {
        this.this$0.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameAssistantActivity.getStatus(this$0).setText("");
                String message = "حاولت أقرأ حالة قريتك من السيرفر لكن التحديث ماوصلش الآن. "
                    + "افتح الصفحة المطلوبة مرة واحدة ثم اسألني تاني، ومش هخمن رقم قديم.";
                // The failure message is also stored as the last answer, replacing any earlier
                // reply.
                GameAssistantActivity.setLastAnswer(this$0, message);
                GameAssistantActivity.addBotText(this$0, message);
            }
        });
    }
}
