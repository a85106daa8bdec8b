/*
 * Routes language screen button clicks to the auto-select handler or the back handler, by mode.
 */
package com.mivovex;

import android.view.View;

public final class LanguageSettingsClickListener implements View.OnClickListener {
    public final int mode;
    public final LanguageSettingsActivity activity;

    public LanguageSettingsClickListener(LanguageSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only mode 0 picks auto; every other value reaches onBackClicked, and both receive the
        // clicked view.
        switch (mode) {
            case 0:
                LanguageSettingsActivity.onAutoClicked(activity, view);
                return;
            default:
                LanguageSettingsActivity.onBackClicked(activity, view);
                return;
        }
    }
}
