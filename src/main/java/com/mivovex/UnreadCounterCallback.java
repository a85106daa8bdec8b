/*
 * Tells MolookLiveSync that an unread count finished, for the captured activity.
 */
package com.mivovex;

import android.app.Activity;

public final class UnreadCounterCallback implements UnreadCounter.Callback {
    public final int mode;
    public final Activity activity;

    public UnreadCounterCallback(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void done() {
        // Mode 0 reports an initial load. Any other value reports a refresh.
        switch (mode) {
            case 0:
                MolookLiveSync.onUnreadLoaded(activity);
                return;
            default:
                MolookLiveSync.onUnreadRefreshed(activity);
                return;
        }
    }
}
