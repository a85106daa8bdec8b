/*
 * Forwards a click to one of three PrivacySettingsActivity handlers by mode, passing the stored
 * activity and the clicked view.
 */
package com.mivovex;

import android.view.View;

public final class PrivacyClickListener implements View.OnClickListener {
    public final int mode;

    public final PrivacySettingsActivity activity;

    public PrivacyClickListener(PrivacySettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
        case 0:
            PrivacySettingsActivity.openAdConsentOptions(activity, view);
            break;
        case 1:
            PrivacySettingsActivity.openAccountSettings(activity, view);
            break;
        // Mode 2 and any other value outside 0 and 1 close the screen.
        default:
            PrivacySettingsActivity.closeScreen(activity, view);
            break;
        }
    }
}
