/*
 * Relays a level change from TimedUpgradePopup to AcademyActivity: kind 0 calls onUpgradeDone and
 * any other kind onInstantDone, both with the stored activity and the new level.
 */
package com.mivovex;

public final class TimedUpgradeChangeListener implements TimedUpgradePopup.Listener {
    public final int kind;
    public final AcademyActivity activity;

    public TimedUpgradeChangeListener(AcademyActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(int level) {
        switch (kind) {
            case 0:
                AcademyActivity.onUpgradeDone(activity, level);
                return;
            default:
                AcademyActivity.onInstantDone(activity, level);
                return;
        }
    }
}
