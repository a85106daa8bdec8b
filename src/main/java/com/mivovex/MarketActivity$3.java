package com.mivovex;

import org.json.JSONObject;

/**
 * Load callback for the market state.
 */
class MarketActivity$3 implements SupabaseGameApi.Callback {
    final MarketActivity this$0;

    public MarketActivity$3(MarketActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void ok(JSONObject data) {
        this.this$0.runOnUiThread(new ActionRunnable(this, 19, data));
    }

    @Override
    public void fail(String message) {
        this.this$0.runOnUiThread(new IndexedRunnable(21, this));
    }

    public static void handleResult(MarketActivity$3 callback, JSONObject data) {
        MarketActivity a = callback.this$0;
        a.state = data;
        a.status.setText("");
        a.render();
    }

    public static void runPosted(MarketActivity$3 callback) {
        callback.this$0.status.setText("تعذر تحميل السوق — حاول مرة أخرى");
    }
}
