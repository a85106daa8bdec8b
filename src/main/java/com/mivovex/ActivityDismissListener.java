/*
 * Forwards a dialog dismissal, with the dismissed dialog, to a static handler on one of two
 * activity types chosen by mode.
 */
package com.mivovex;

import android.app.Activity;
import android.content.DialogInterface;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final Activity activity;

    public ActivityDismissListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface di) {
        // The cast follows the mode. Mode 0 needs an AccountSettingsActivity and any other mode a
        // WorldPvpActivity, or the cast throws ClassCastException when the dialog is dismissed.
        switch (mode) {
            case 0:
                AccountSettingsActivity.onResultDialogDismissed((AccountSettingsActivity) activity, di);
                return;
            default:
                WorldPvpActivity.onDialogDismissed((WorldPvpActivity) activity, di);
                return;
        }
    }
}
