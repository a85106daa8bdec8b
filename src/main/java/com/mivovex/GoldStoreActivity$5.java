/*
 * Sends the server's answer on a rewarded-ad claim to the UI thread under action code 8, after
 * recording whether it succeeded. handleMessage shows the message, passing a failure through
 * RoyalDialog.friendlyProblem first, and emits a "resources" sync only when the claim was
 * verified.
 */
package com.mivovex;

/**
 * Server verification of a watched rewarded ad.
 */
class GoldStoreActivity$5 implements RewardedGoldVerifier.Callback {
    final GoldStoreActivity this$0;
    boolean verified;

    public GoldStoreActivity$5(GoldStoreActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void ok(String message) {
        this.verified = true;
        this.this$0.runOnUiThread(new ActionRunnable(this, 8, message));
    }

    @Override
    public void fail(String message) {
        this.this$0.runOnUiThread(new ActionRunnable(this, 8, message));
    }

    public static void handleMessage(GoldStoreActivity$5 callback, String message) {
        GoldStoreActivity.applyStatus(callback.this$0, callback.verified ? message : RoyalDialog.friendlyProblem(message));
        if (callback.verified) SmartSync.emit("resources");
    }
}
