package com.mivovex;

import org.json.JSONObject;

/**
 * Result of mark_report_read. Even on failure the badges are recounted from local state, which
 * already treats the report as read.
 */
class PrivateInboxActivity$4 implements SupabaseGameApi.Callback {
    final PrivateInboxActivity this$0;

    public PrivateInboxActivity$4(PrivateInboxActivity activity) {
        this.this$0 = activity;
    }

    public static void deliverOk(PrivateInboxActivity$4 callback) {
        callback.this$0.runOnUiThread(new PrivateInboxTask(callback.this$0, 1));
    }

    @Override
    public void ok(JSONObject data) {
        UnreadCounter.refreshNow(this.this$0, new InboxCountCallback(this, 1));
    }

    @Override
    public void fail(String message) {
        this.this$0.runOnUiThread(new PrivateInboxTask(this.this$0, 1));
    }
}
