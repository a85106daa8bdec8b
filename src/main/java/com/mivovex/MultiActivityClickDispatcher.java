/*
 * One click listener class serves fourteen handlers across many screens and HUD widgets. Each case
 * casts the stored target to the class its handler needs, so selector and target must be paired
 * correctly, or onClick throws ClassCastException. The clicked view is forwarded to every handler.
 */
package com.mivovex;

import android.view.KeyEvent;
import android.view.View;

public final class MultiActivityClickDispatcher implements View.OnClickListener {
    public final int selector;
    /**
     * Typed as KeyEvent.Callback, which both Activity and View implement, so one field can hold
     * either a screen or a HUD widget.
     */
    public final KeyEvent.Callback callback;

    public MultiActivityClickDispatcher(KeyEvent.Callback callback, int selector) {
        this.selector = selector;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            // Cases 0 and 1 expect GlobalResourceHud nested classes; cases 2 to 12 expect
            // activities.
            case 0:
                GlobalResourceHud.ActionBar.animateGoldPress((GlobalResourceHud.ActionBar) callback, v);
                break;
            case 1:
                GlobalResourceHud.IdentityChip.openVillageSwitcher((GlobalResourceHud.IdentityChip) callback, v);
                break;
            case 2:
                AdminStatsActivity.handleBackClick((AdminStatsActivity) callback, v);
                break;
            case 3:
                AdminWorldKingdomActivity.onSaveClicked((AdminWorldKingdomActivity) callback, v);
                break;
            case 4:
                AppearanceSettingsActivity.finishOnClick((AppearanceSettingsActivity) callback, v);
                break;
            case 5:
                ArmyActivity.showInputFor((ArmyActivity) callback, v);
                break;
            case 6:
                ArtilleryActivity.openArmy((ArtilleryActivity) callback, v);
                break;
            case 7:
                HallOfConquerorsActivity.dispatchBackClick((HallOfConquerorsActivity) callback, v);
                break;
            case 8:
                KingdomBannerSettingsActivity.dispatchBackClick((KingdomBannerSettingsActivity) callback, v);
                break;
            case 9:
                NotificationSettingsActivity.closeOnClick((NotificationSettingsActivity) callback, v);
                break;
            case 10:
                PlayerProfileActivity.forwardInviteClick((PlayerProfileActivity) callback, v);
                break;
            case 11:
                RallyPointActivity.onSupportClicked((RallyPointActivity) callback, v);
                break;
            case 12:
                ServerTestActivity.onRetryClicked((ServerTestActivity) callback, v);
                break;
            // Selector 13 and any other unlisted value launch the kingdom screen from
            // WorldKingdomFarmActivity.
            default:
                WorldKingdomFarmActivity.launchKingdomScreen((WorldKingdomFarmActivity) callback, v);
                break;
        }
    }
}
