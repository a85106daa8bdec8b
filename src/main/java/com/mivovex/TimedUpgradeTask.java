package com.mivovex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

/**
 * The constructor chosen fixes mode, and with it the types that run() casts the Object fields back
 * to.
 */
public final class TimedUpgradeTask implements Runnable {
    // The Object fields hold different types depending on mode; see the constructors.
    public final Object target;
    public final Object second;
    public final Object third;
    public final int mode;
    public final String key;
    public final int count;
    /**
     * Mode 0 takes prefs, a countdown Runnable and an error listener, all passed on to completeIfLevelReached.
     */
    public TimedUpgradeTask(SharedPreferences target, String key, int count, Runnable second, TimedUpgradePopup.ErrorListener third) {
        this.target = target;
        this.key = key;
        this.count = count;
        this.second = second;
        this.third = third;
        this.mode = 0;
    }
    /**
     * Mode 1 takes the label to update as second and a remote URL string as third.
     */
    public TimedUpgradeTask(Context target, String key, TextView second, String third, int count) {
        this.target = target;
        this.key = key;
        this.second = second;
        this.third = third;
        this.count = count;
        this.mode = 1;
    }
    /**
     * Mode 2 takes a target string as second; count and listener go to startChecked.
     */
    public TimedUpgradeTask(Activity target, String key, String second, int count, TimedUpgradePopup.Listener third) {
        this.target = target;
        this.key = key;
        this.second = second;
        this.count = count;
        this.third = third;
        this.mode = 2;
    }
    @Override public final void run() {
        // Only the constructors set mode, so the default branch always sees the mode 2 field
        // types.
        switch (this.mode) {
            case 0: TimedUpgradePopup.FinishWithGoldCallback.completeIfLevelReached((SharedPreferences) this.target, this.key, this.count, (Runnable) this.second, (TimedUpgradePopup.ErrorListener) this.third); break;
            case 1: RemoteStyleAssets.applyRemoteText((Context) this.target, this.key, (TextView) this.second, (String) this.third, this.count); break;
            default: UpgradePreflight.startChecked((Activity) this.target, this.key, (String) this.second, this.count, (TimedUpgradePopup.Listener) this.third); break;
        }
    }
}
