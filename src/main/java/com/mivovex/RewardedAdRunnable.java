/*
 * Runs one step of the rewarded ad preloader against the captured Context, chosen by mode.
 */
package com.mivovex;

import android.content.Context;

public final class RewardedAdRunnable implements Runnable {
    public final int mode;
    public final Context context;

    public RewardedAdRunnable(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        // Mode 0 preloads and mode 1 retries. Every other value releases the ad.
        switch (mode) {
            case 0:
                RewardedAdPreloader.preloadAd(context);
                return;
            case 1:
                RewardedAdPreloader.retryPreload(context);
                return;
            default:
                RewardedAdPreloader.releaseAd(context);
                return;
        }
    }
}
