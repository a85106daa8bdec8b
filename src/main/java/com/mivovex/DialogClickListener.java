/*
 * One click listener class shared by several dialogs. The kind picks which owner's static handler
 * receives the dialog and the clicked view, and kinds 0 and 1 both go to RoyalDialog handlers.
 */
package com.mivovex;

import android.app.AlertDialog;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;

    public DialogClickListener(AlertDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: RoyalDialog.dismissDialog(dialog, view); break;
            case 1: RoyalDialog.dismissOnClick(dialog, view); break;
            case 2: UpgradePreflight.dismissDialog(dialog, view); break;
            // Kind 3 and any other unlisted value end here.
            default: WorldVillageUiFixer.dismissDialog(dialog, view); break;
        }
    }
}
