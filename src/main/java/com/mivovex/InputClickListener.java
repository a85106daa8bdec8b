package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

// Hands a rename dialog click to WorldVillageUiFixer.
public final class InputClickListener implements android.view.View.OnClickListener {
    /**
     * Holds the same five values as RenameDialogShowListener, and its constructor takes them in
     * the same order.
     */
    public final EditText input;
    public final Activity activity;
    public final long startTime;
    public final JSONObject data;
    public final AlertDialog dialog;

    public InputClickListener(long startTime, Activity activity, AlertDialog dialog, EditText input, JSONObject data) {
        this.input = input;
        this.activity = activity;
        this.startTime = startTime;
        this.data = data;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Only forwards the click, with the clicked view as the last argument.
        WorldVillageUiFixer.onRenameClick(this.input, this.activity, this.startTime, this.data, this.dialog, view);
    }
}
