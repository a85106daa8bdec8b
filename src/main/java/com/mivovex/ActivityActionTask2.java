/*
 * Packs one of thirteen activity actions into a Runnable so it can be handed to anything that
 * accepts one, and runs later against the stored activity. The integer mode set at construction
 * chooses the action in run. Modes 0 to 11 each map to one static handler. Any other value,
 * negatives included, falls to the threat alert status reload.
 */
package com.mivovex;

import android.app.Activity;

public final class ActivityActionTask2 implements Runnable {
    public final int mode;
    public final Activity activity;

    public ActivityActionTask2(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Mode is final, so reposting one instance repeats the same handler each time; for
        // example, an instance built with mode 9 keeps calling refreshUiAndRelease.
        switch (mode) {
            case 0:
                VillageSwitcher.VillageListCallback.onFail(activity);
                return;
            case 1:
                GameApplication.recreateIfAlive(activity);
                return;
            case 2:
                GameApplication.recreateActivity(activity);
                return;
            case 3:
                GameApplication.applyRemoteUiNow(activity);
                return;
            case 4:
                GameApplication.applyRemoteUi(activity);
                return;
            case 5:
                GameApplication.refreshUnreadCounter(activity);
                return;
            case 6:
                GlobalResourceHud.hideLegacyActions(activity);
                return;
            case 7:
                MandatoryBroadcastManager.onPageShown(activity);
                return;
            case 8:
                MolookLiveSync.refreshUiNow(activity);
                return;
            case 9:
                MolookLiveSync.refreshUiAndRelease(activity);
                return;
            case 10:
                MolookLiveSync.refreshOnServerPush(activity);
                return;
            case 11:
                MolookLiveSync.refreshOnResume(activity);
                return;
            default:
                ThreatAlertBar.reloadStatus(activity);
                return;
        }
    }
}
