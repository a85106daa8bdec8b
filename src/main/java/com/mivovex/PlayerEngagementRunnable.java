/*
 * Deferred step for PlayerEngagementManager using the stored activity and integer value. Kind 0
 * calls advanceFromTarget and any other kind calls showStepOnPage.
 */
package com.mivovex;

import android.app.Activity;

public final class PlayerEngagementRunnable implements Runnable {
    public final int kind;
    public final Activity activity;
    public final int value;

    public PlayerEngagementRunnable(Activity activity, int value, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: PlayerEngagementManager.advanceFromTarget(activity, value); break;
            default: PlayerEngagementManager.showStepOnPage(activity, value); break;
        }
    }
}
