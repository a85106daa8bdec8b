/*
 * Dispatches a click to static handlers on three different classes, each of which takes only a
 * plain Activity and the clicked view. This lets one listener type serve the identity chip, the
 * battle widget and the tutorial overlay.
 */
package com.mivovex;

import android.app.Activity;
import android.view.View;

public final class GlobalClickListener implements View.OnClickListener {
    public final int mode;

    public final Activity activity;

    public GlobalClickListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
        case 0:
            GlobalResourceHud.IdentityChip.openAccountSettings(activity, view);
            break;
        case 1:
            ThreatAlertBar.BattleWidget.onVillageClick(activity, view);
            break;
        case 2:
            TutorialGuideOverlay.onDismissClicked(activity, view);
            break;
        // Mode 3 and any value outside 0 to 2 skip the tutorial.
        default:
            TutorialGuideOverlay.onSkipClicked(activity, view);
            break;
        }
    }
}
