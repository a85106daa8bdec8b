package com.mivovex;

import org.json.JSONObject;

/**
 * Result of the inbox_full request. A failure stores an empty object, so prepareData still sees
 * both answers arrive.
 */
class PrivateInboxActivity$1 implements SupabaseGameApi.Callback {
    final PrivateInboxActivity this$0;

    public PrivateInboxActivity$1(PrivateInboxActivity activity) {
        this.this$0 = activity;
    }

    public static void deliverOk(PrivateInboxActivity$1 callback, JSONObject response) {
        PrivateInboxActivity.setInboxData(callback.this$0, response);
        PrivateInboxActivity.prepareData(callback.this$0);
    }

    public static void deliverFail(PrivateInboxActivity$1 callback) {
        PrivateInboxActivity.setInboxData(callback.this$0, new JSONObject());
        PrivateInboxActivity.prepareData(callback.this$0);
    }

    @Override
    public void ok(JSONObject response) {
        this.this$0.runOnUiThread(new ActivityActionTask(this, 0, response));
    }

    @Override
    public void fail(String message) {
        this.this$0.runOnUiThread(new MultiTaskRunnable(0, this));
    }
}
