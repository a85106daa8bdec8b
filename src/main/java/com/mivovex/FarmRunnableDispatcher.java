/*
 * Deferred FarmActivity work packaged as a Runnable: the selector picks one of six static
 * handlers, from refreshing badges or plots to laying out the stage or loading a snapshot, each
 * given the captured activity.
 */
package com.mivovex;

public final class FarmRunnableDispatcher implements Runnable {
    public final int selector;
    public final FarmActivity activity;

    public FarmRunnableDispatcher(FarmActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0:
                FarmActivity.refreshBadgesAndEmit(activity);
                break;
            case 1:
                FarmActivity.syncOnResume(activity);
                break;
            case 2:
                FarmActivity.refreshPlotsAndEmit(activity);
                break;
            case 3:
                FarmActivity.layoutFarmStage(activity);
                break;
            case 4:
                FarmActivity.refreshDamageViews(activity);
                break;
            // Selector 5 and any unlisted value load the snapshot.
            default:
                FarmActivity.loadSnapshot(activity);
                break;
        }
    }
}
