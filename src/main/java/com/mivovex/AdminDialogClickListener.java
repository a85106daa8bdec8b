/*
 * Bridges dialog button presses to one of two admin confirmation handlers, passing on the dialog
 * and the index of the pressed button.
 */
package com.mivovex;

import android.app.Activity;
import android.content.DialogInterface;

public final class AdminDialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    public final Activity activity;

    public AdminDialogClickListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The activity is stored as a plain Activity and cast here, so mode 0 needs an
        // AdminBulkRewardsActivity and every other mode an AdminStaffActivity, or the cast throws
        // ClassCastException when the button is pressed.
        switch (mode) {
            case 0:
                AdminBulkRewardsActivity.grantConfirmed((AdminBulkRewardsActivity) activity, dialog, which);
                return;
            default:
                AdminStaffActivity.onRemoveConfirm((AdminStaffActivity) activity, dialog, which);
                return;
        }
    }
}
