/*
 * Handles the end of a full-screen rewarded ad shown by WorldPvpActivity. On dismissal and on
 * failure to show, it drops the current ad, starts a new preload with the application context and
 * refreshes the gold views. After a dismissal, if the continue flag is set, it clears the flag and
 * posts the continue step 250 ms later. A failure to show opens a problem dialog instead.
 */
package com.mivovex;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class WorldPvpActivity$8 extends FullScreenContentCallback {
   final WorldPvpActivity activity;

   public WorldPvpActivity$8(WorldPvpActivity activity) {
      this.activity = activity;
   }

   // Entry point used by the delayed runnable.
   public static void finishUiResult(WorldPvpActivity$8 callback) {
      callback.onDismissDelayed();
   }

   private void onDismissDelayed() {
      WorldPvpActivity.continueAfterRewards(this.activity);
   }

   @Override
   public void onAdDismissedFullScreenContent() {
      WorldPvpActivity.clearRewardedAd(this.activity);
      RewardedAdPreloader.preload(this.activity.getApplicationContext());
      WorldPvpActivity.refreshGoldViews(this.activity);
      if (WorldPvpActivity.isContinuePending(this.activity)) {
         // The flag is cleared before posting, so a second dismissal callback cannot post the
         // continue step twice.
         WorldPvpActivity.setContinuePending(this.activity, false);
         WorldPvpActivity.getUiHandler(this.activity).postDelayed(new MultiTaskRunnable(11, this), 250L);
      }

   }

   @Override
   public void onAdFailedToShowFullScreenContent(AdError error) {
      WorldPvpActivity.clearRewardedAd(this.activity);
      RewardedAdPreloader.preload(this.activity.getApplicationContext());
      WorldPvpActivity.refreshGoldViews(this.activity);
      // Nothing on this path adds gold or sets the continue flag.
      RoyalDialog.problem(this.activity, "تعذر عرض الإعلان", "لم يتم احتساب هذا الإعلان. حاول مرة أخرى.");
   }
}
