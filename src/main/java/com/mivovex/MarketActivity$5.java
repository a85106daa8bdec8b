package com.mivovex;

import org.json.JSONObject;

/**
 * Offers list callback; the rows are kept until the posted runnable shows them.
 */
class MarketActivity$5 implements SupabaseGameApi.Callback {
    final MarketActivity this$0;
    final boolean val$mine;
    JSONObject data;

    public MarketActivity$5(MarketActivity activity, boolean mine) {
        this.this$0 = activity;
        this.val$mine = mine;
    }

    @Override
    public void ok(JSONObject data) {
        this.data = data;
        this.this$0.runOnUiThread(new IndexedRunnable(22, this));
    }

    @Override
    public void fail(String message) {
        this.this$0.runOnUiThread(new ActionRunnable(this, 21, message));
    }

    public static void runPosted(MarketActivity$5 callback) {
        callback.this$0.showOffers(callback.data == null ? null : callback.data.optJSONArray("offers"), callback.val$mine);
    }

    public static void handleMessage(MarketActivity$5 callback, String message) {
        callback.this$0.status.setText("تعذر تحميل العروض. " + RoyalDialog.friendlyProblem(message));
    }
}
