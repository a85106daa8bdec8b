/*
 * Forwards a dialog's show event to one of three static handlers. Each handler gets the captured
 * activity, the captured AlertDialog and the shown DialogInterface.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    public final int mode;
    public final Activity activity;
    public final AlertDialog dialog;

    public DialogShowListener2(Activity activity, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * This constructor fixes mode 2, so it always reaches UpgradePreflight. Its arguments come
     * dialog first, the reverse of the three-argument form.
     */
    public DialogShowListener2(AlertDialog dialog, Activity activity) {
        this.mode = 2;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface di) {
        // Modes 0 and 1 cast the activity to a specific subclass. The default passes it as a plain
        // Activity.
        switch (mode) {
            case 0:
                PrivateInboxActivity.onPlacementDialogShown((PrivateInboxActivity) activity, dialog, di);
                return;
            case 1:
                ReportsActivity.onPopupShown((ReportsActivity) activity, dialog, di);
                return;
            default:
                UpgradePreflight.onChoiceDialogShown(dialog, activity, di);
                return;
        }
    }
}
