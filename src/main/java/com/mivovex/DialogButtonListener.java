/*
 * Click listener for dialog buttons that hands the dialog, its action and the clicked view to
 * RoyalDialog. Mode 0 goes to dismissAndRun and every other mode to dismissThenRun. Both receive
 * the same three arguments.
 */
package com.mivovex;

import android.app.AlertDialog;
import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final RoyalDialog.Action action;
    public final int mode;
    public DialogButtonListener(AlertDialog dialog, RoyalDialog.Action action, int mode) {
        this.dialog = dialog;
        this.action = action;
        this.mode = mode;
    }
    @Override public final void onClick(View v) {
        switch (this.mode) {
            case 0: RoyalDialog.dismissAndRun(this.dialog, this.action, v); break;
            default: RoyalDialog.dismissThenRun(this.dialog, this.action, v); break;
        }
    }
}
