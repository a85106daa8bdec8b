/*
 * Passes the shown rename dialog, its input, the activity, a start time and data to
 * WorldVillageUiFixer.onRenameDialogShown when the dialog appears.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;

// Hands the shown rename dialog to WorldVillageUiFixer.
public final class RenameDialogShowListener implements DialogInterface.OnShowListener {

    public final android.app.AlertDialog dialog;
    public final EditText input;
    public final Activity activity;
    public final long startTime;
    public final JSONObject data;

    public RenameDialogShowListener(long startTime, Activity activity, AlertDialog dialog, EditText input, JSONObject data) {
        this.dialog = dialog;
        this.input = input;
        this.activity = activity;
        this.startTime = startTime;
        this.data = data;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Passes both the stored dialog and the DialogInterface the framework supplies, last, as
        // the handler's parameters require.
        WorldVillageUiFixer.onRenameDialogShown(this.dialog, this.input, this.activity, this.startTime, this.data, dialogInterface);
    }
}
