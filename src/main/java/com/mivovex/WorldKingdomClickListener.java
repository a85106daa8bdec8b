/*
 * Routes clicks from WorldKingdomActivity buttons to nine static handlers on that activity, picked
 * by mode and given the stored activity and the clicked view. One listener class covers the
 * services, farm, page-toggle, upgrade, fill, attack, garrison and withdraw actions. Each button
 * therefore needs its own instance with its own mode.
 */
package com.mivovex;

import android.view.View;

public final class WorldKingdomClickListener implements View.OnClickListener {
    /**
     * Values 0 to 7 each select a handler; every other value runs the withdraw handler.
     */
    public final int mode;

    public final WorldKingdomActivity activity;

    public WorldKingdomClickListener(WorldKingdomActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
        case 0:
            WorldKingdomActivity.onServicesButtonClick(activity, view);
            break;
        case 1:
            WorldKingdomActivity.onFarmButtonClick(activity, view);
            break;
        case 2:
            WorldKingdomActivity.toggleKingdomPage(activity, view);
            break;
        case 3:
            WorldKingdomActivity.onUpgradeButtonClick(activity, view);
            break;
        // Modes 4 and 5 are two separate fill handlers, one for available and one for own
        // garrison.
        case 4:
            WorldKingdomActivity.onAvailableFill(activity, view);
            break;
        case 5:
            WorldKingdomActivity.onOwnGarrisonFill(activity, view);
            break;
        case 6:
            WorldKingdomActivity.onAttackClick(activity, view);
            break;
        case 7:
            WorldKingdomActivity.onGarrisonButtonClick(activity, view);
            break;
        default:
            WorldKingdomActivity.onWithdrawClick(activity, view);
            break;
        }
    }
}
