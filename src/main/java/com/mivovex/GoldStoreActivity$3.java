package com.mivovex;

/**
 * Server verification of one purchase. After the server credits the gold the purchase is
 * consumed, so the pack can be bought again.
 */
class GoldStoreActivity$3 implements GoldPurchaseVerifier.Callback {
    final GoldStoreActivity this$0;
    final o2.m_2 val$purchase;
    boolean verified;

    public GoldStoreActivity$3(GoldStoreActivity activity, o2.m_2 purchase) {
        this.this$0 = activity;
        this.val$purchase = purchase;
    }

    @Override
    public void ok(String message) {
        this.verified = true;
        this.this$0.runOnUiThread(new ActionRunnable(this, 7, message));
    }

    @Override
    public void fail(String message) {
        this.this$0.runOnUiThread(new ActionRunnable(this, 7, message));
    }

    public static void handleMessage(GoldStoreActivity$3 callback, String message) {
        GoldStoreActivity a = callback.this$0;
        GoldStoreActivity.applyStatus(a, message);
        if (!callback.verified) return;
        SmartSync.emit("resources");
        if (a.client != null) a.client.consume(callback.val$purchase, result -> { });
    }
}
