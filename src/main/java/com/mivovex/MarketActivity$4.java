package com.mivovex;

import org.json.JSONObject;

/**
 * Result of a confirmed trade; the action travels with it.
 */
class MarketActivity$4 implements SupabaseGameApi.Callback {
    final MarketActivity this$0;
    final String val$action;

    public MarketActivity$4(MarketActivity activity, String action) {
        this.this$0 = activity;
        this.val$action = action;
    }

    @Override
    public void ok(JSONObject data) {
        this.this$0.runOnUiThread(new ActionRunnable2(18, this, this.val$action, data));
    }

    @Override
    public void fail(String message) {
        this.this$0.runOnUiThread(new ActionRunnable(this, 20, message));
    }

    public static void handleResult(MarketActivity$4 callback, JSONObject data, String action) {
        callback.this$0.afterTrade(data);
    }

    public static void handleMessage(MarketActivity$4 callback, String message) {
        MarketActivity a = callback.this$0;
        a.busy = false;
        a.status.setText(RoyalDialog.friendlyProblem(message));
        RoyalDialog.problem(a, RoyalDialog.friendlyProblem(message));
    }
}
