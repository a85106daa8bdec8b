/*
 * Holds an activity and a message for later execution. Kind 0 hands both to the direct-upgrade
 * failure display, and any other value hands them to PushNotifications.requestPermissionIfActive.
 */
package com.mivovex;

import android.app.Activity;

public final class ActivityMessageRunnable implements Runnable {
    public final int kind;
    public final Activity activity;
    public final String message;

    public ActivityMessageRunnable(Activity activity, String message, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: TimedUpgradePopup.DirectUpgradeCallback.showFailure(activity, message); break;
            default: PushNotifications.requestPermissionIfActive(activity, message); break;
        }
    }
}
