/*
 * Routes a click in ArmyActivity to the tier-upgrade handler for mode 0, or to the equip handler
 * for any other mode.
 */
package com.mivovex;

import android.view.View;

public final class ArmyClickListener implements View.OnClickListener {
    public final int mode;
    public final ArmyActivity activity;
    /**
     * Row position captured at construction and passed unchanged to whichever handler runs, ahead
     * of the clicked view.
     */
    public final int position;

    public ArmyClickListener(ArmyActivity activity, int position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ArmyActivity.onTierUpgradeClick(activity, position, view);
                return;
            default:
                ArmyActivity.onEquipClick(activity, position, view);
                return;
        }
    }
}
