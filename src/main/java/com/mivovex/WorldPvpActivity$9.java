/*
 * Receives RewardedGoldVerifier's verdict on a rewarded ad. Both ok and fail post a task to the UI
 * thread that calls back through the static entry points: fail passes its error string along, and
 * ok drops its result. A grant counts one more claimed reward, adds the reward gold and refreshes
 * the views. Once the limit is reached, it either continues after 180 ms or sets the continue flag
 * so WorldPvpActivity$8 continues when the ad is dismissed.
 */
package com.mivovex;

class WorldPvpActivity$9 implements RewardedGoldVerifier.Callback {
   final WorldPvpActivity activity;

   public WorldPvpActivity$9(WorldPvpActivity activity) {
      this.activity = activity;
   }

   // Entry points used by the runnables posted to the UI thread.
   public static void updateUi(WorldPvpActivity$9 callback) {
      callback.onOkGrant();
   }

   public static void refreshUi(WorldPvpActivity$9 callback) {
      callback.onOkStart();
   }

   public static void handleFailure(WorldPvpActivity$9 callback, String error) {
      callback.onFail(error);
   }

   private void onFail(String error) {
      // The raw error goes through friendlyProblem before display, and the gold views refresh so
      // they match the state after the failed grant.
      RoyalDialog.problem(this.activity, "تعذر اعتماد مكافأة الإعلان", RoyalDialog.friendlyProblem(error));
      WorldPvpActivity.refreshGoldViews(this.activity);
   }

   private void onOkGrant() {
      // The count is capped at the limit. For example, with a limit of 5, a count of 5 stays 5
      // instead of becoming 6, and with a limit of 0 the count is pinned to 0.
      WorldPvpActivity.setRewardsClaimed(this.activity, Math.min(WorldPvpActivity.getRewardLimit(this.activity), WorldPvpActivity.getRewardsClaimed(this.activity) + 1));
      WorldPvpActivity pvpActivity = this.activity;
      // Gold grows by the reward amount on every grant, even when the claimed count is already
      // capped.
      WorldPvpActivity.setGold(pvpActivity, WorldPvpActivity.getRewardGold(pvpActivity) + WorldPvpActivity.getGold(pvpActivity));
      WorldPvpActivity.refreshGoldViews(this.activity);
      WorldPvpActivity.updateRewardStatus(this.activity);
      // A limit of 0 or less never triggers the continue step.
      if (WorldPvpActivity.getRewardLimit(this.activity) > 0 && WorldPvpActivity.getRewardsClaimed(this.activity) >= WorldPvpActivity.getRewardLimit(this.activity)) {
         // While the ad is still on screen, continue once it is dismissed.
         if (WorldPvpActivity.isAdShowing(this.activity)) {
            WorldPvpActivity.setContinuePending(this.activity, true);
            return;
         }

         WorldPvpActivity.setContinuePending(this.activity, false);
         // No ad is showing, so the flag is cleared and the continue step runs 180 ms later.
         WorldPvpActivity.getUiHandler(this.activity).postDelayed(new WorldPvpTask2(this, 0), 180L);
      }

   }

   private void onOkStart() {
      WorldPvpActivity.continueAfterRewards(this.activity);
   }

   @Override
   public void fail(String error) {
      this.activity.runOnUiThread(new ActivityActionTask(this, 19, error));
   }

   @Override
   public void ok(String result) {
      // The result string is not passed on; the task carries only the callback and its selector.
      this.activity.runOnUiThread(new WorldPvpTask2(this, 1));
   }
}
