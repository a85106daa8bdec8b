/*
 * Sends a click from one of the PvP settings screen's buttons to a static AdminPvpSettingsActivity
 * handler, chosen by the kind fixed at construction and given the stored activity and the clicked
 * view.
 */
package com.mivovex;

import android.view.View;

public final class AdminPvpClickListener implements View.OnClickListener {
    public final int kind;
    public final AdminPvpSettingsActivity activity;

    public AdminPvpClickListener(AdminPvpSettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 loads and 1 saves; every other value, not only 2, falls through to the back
        // handler.
        switch (kind) {
            case 0:
                AdminPvpSettingsActivity.onLoadClicked(activity, view);
                return;
            case 1:
                AdminPvpSettingsActivity.onSaveClicked(activity, view);
                return;
            default:
                AdminPvpSettingsActivity.onBackClicked(activity, view);
                return;
        }
    }
}
