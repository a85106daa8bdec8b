/*
 * Show listener that runs setup code once an AlertDialog is shown, chosen by mode. The payload is
 * cast to the type that mode's handler expects: an EditText for modes 0 and 3, a MultiArgRunnable
 * for 1, a Runnable array for 2. A wrong pairing fails when the dialog appears.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public final class DialogShowListener3 implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final Object payload;
    public final int mode;
    public final Activity activity;
    /**
     * Fixes mode 0 and requires an AccountSettingsActivity, which the case 0 cast relies on.
     */
    public DialogShowListener3(AccountSettingsActivity activity, AlertDialog dialog, EditText input) {
        this.activity = activity;
        this.dialog = dialog;
        this.payload = input;
        this.mode = 0;
    }
    public DialogShowListener3(AlertDialog dialog, Activity activity, Object payload, int mode) {
        this.dialog = dialog;
        this.activity = activity;
        this.payload = payload;
        this.mode = mode;
    }
    @Override public final void onShow(DialogInterface di) {
        switch (this.mode) {
            case 0: AccountSettingsActivity.onDeletePhraseShown((AccountSettingsActivity) this.activity, this.dialog, (EditText) this.payload, di); break;
            case 1: RoyalPlayerPicker.onPickerShown(this.dialog, this.activity, (MultiArgRunnable) this.payload, di); break;
            case 2: TimedUpgradePopup.onDialogShown(this.dialog, this.activity, (Runnable[]) this.payload, di); break;
            // Modes above 2 and negative modes land here, so the payload must be an EditText.
            default: WorldVillageUiFixer.onExpansionCardShown(this.dialog, this.activity, (EditText) this.payload, di); break;
        }
    }
}
