/*
 * Routes a click on an AdminServerSettingsActivity view to one of three static handlers, chosen by
 * the mode captured with the activity.
 */
package com.mivovex;

import android.view.View;

public final class AdminServerSettingsClickListener implements View.OnClickListener {
    public final int mode;
    public final AdminServerSettingsActivity activity;

    public AdminServerSettingsClickListener(AdminServerSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 and 1 have their own cases, so 2 and every other value handle a text-row click.
        switch (mode) {
            case 0:
                AdminServerSettingsActivity.onActionRowClick(activity, view);
                return;
            case 1:
                AdminServerSettingsActivity.onSaveClick(activity, view);
                return;
            default:
                AdminServerSettingsActivity.onTextRowClick(activity, view);
                return;
        }
    }
}
