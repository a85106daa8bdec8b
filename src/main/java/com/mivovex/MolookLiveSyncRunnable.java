package com.mivovex;

import android.app.Activity;

public final class MolookLiveSyncRunnable implements Runnable {
    public final int mode;
    public final Activity activity;
    public final boolean flag;

    /**
     * Parameter order picks the mode: (activity, flag) syncs the timed upgrades.
     */
    public MolookLiveSyncRunnable(Activity activity, boolean flag) {
        this.mode = 0;
        this.activity = activity;
        this.flag = flag;
    }

    /**
     * (flag, activity) refreshes the unread counters, so swapping the arguments changes the action,
     * not just their order.
     */
    public MolookLiveSyncRunnable(boolean flag, Activity activity) {
        this.mode = 1;
        this.flag = flag;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MolookLiveSync.syncTimedUpgrades(activity, this.flag);
                return;
            default:
                MolookLiveSync.refreshUnread(activity, flag);
                return;
        }
    }
}
