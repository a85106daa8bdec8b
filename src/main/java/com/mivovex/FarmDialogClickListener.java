/*
 * Handles a button inside a FarmActivity AlertDialog by calling a static FarmActivity method that
 * receives the dialog, two strings, a TextView and the clicked view. Mode 0 starts an upgrade, and
 * any other mode runs the instant upgrade.
 */
package com.mivovex;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

public final class FarmDialogClickListener implements View.OnClickListener {
    public final int mode;

    public final FarmActivity activity;

    public final AlertDialog dialog;

    public final String text;

    public final String secondText;

    /**
     * A TextView carried to the handler; the clicked view is passed separately as the last
     * argument.
     */
    public final TextView view;

    public FarmDialogClickListener(FarmActivity activity, AlertDialog dialog, String text, String secondText, TextView view, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
        this.text = text;
        this.secondText = secondText;
        this.view = view;
    }

    @Override
    public final void onClick(View clicked) {
        switch (mode) {
        case 0:
            FarmActivity.dismissAndStartUpgrade(activity, dialog, text, secondText, view, clicked);
            break;
        default:
            FarmActivity.dismissAndUpgradeInstant(activity, dialog, text, secondText, view, clicked);
            break;
        }
    }
}
