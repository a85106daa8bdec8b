package com.mivovex;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Result of mail_delete. Both outcomes enable the delete button again.
 */
class PrivateInboxActivity$5 implements SupabaseGameApi.Callback {
    final PrivateInboxActivity this$0;

    public PrivateInboxActivity$5(PrivateInboxActivity activity) {
        this.this$0 = activity;
    }

    public static void deliverOk(PrivateInboxActivity$5 callback) {
        PrivateInboxActivity.getDelete(callback.this$0).setEnabled(true);
        PrivateInboxActivity.getSelected(callback.this$0).clear();
        // The selection is cleared before reloading because the reload replaces every item
        // object.
        PrivateInboxActivity.loadInbox(callback.this$0);
        GameToast.makeText(callback.this$0, "تم الحذف من بريدك", Toast.LENGTH_SHORT).show();
    }

    public static void deliverFail(PrivateInboxActivity$5 callback) {
        PrivateInboxActivity.getDelete(callback.this$0).setEnabled(true);
        PrivateInboxActivity.getStatus(callback.this$0).setText("تعذر حذف العناصر المحددة");
    }

    @Override
    public void ok(JSONObject data) {
        this.this$0.runOnUiThread(new PrivateInboxRunnable(this, 1));
    }

    @Override
    public void fail(String message) {
        this.this$0.runOnUiThread(new PrivateInboxRunnable(this, 0));
    }
}
