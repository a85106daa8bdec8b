package com.mivovex;

import org.json.JSONObject;

/**
 * Result of mark_conversation_read. The shared counter is refreshed first; its callback may run
 * off the UI thread, so the badge recount is posted back to it. Failure changes nothing.
 */
class PrivateInboxActivity$3 implements SupabaseGameApi.Callback {
    final PrivateInboxActivity this$0;

    public PrivateInboxActivity$3(PrivateInboxActivity activity) {
        this.this$0 = activity;
    }

    public static void deliverOk(PrivateInboxActivity$3 callback) {
        callback.this$0.runOnUiThread(new PrivateInboxTask(callback.this$0, 1));
    }

    @Override
    public void ok(JSONObject data) {
        UnreadCounter.refreshNow(this.this$0, new InboxCountCallback(this, 0));
    }

    @Override
    public void fail(String message) {}
}
