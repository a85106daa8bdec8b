/*
 * Runs one of four hooks when an Android dialog is shown, picked by kind. Kinds 0 to 2 expect
 * target to be an AlertDialog handed to ReportsActivity, RoyalDialog or VillageSwitcher; any other
 * kind expects a WorldPvpActivity, and a mismatched target makes the cast throw.
 */
package com.mivovex;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Object target;

    public DialogShowListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        switch (kind) {
            case 0:
                ReportsActivity.onSimpleDialogShow((AlertDialog) target, dialog);
                return;
            case 1:
                RoyalDialog.onDialogShow((AlertDialog) target, dialog);
                return;
            case 2:
                VillageSwitcher.onDialogShown((AlertDialog) target, dialog);
                return;
            default:
                WorldPvpActivity.onScoutDialogShown((WorldPvpActivity) target, dialog);
                return;
        }
    }
}
