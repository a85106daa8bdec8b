/*
 * Routes push notification dialog buttons to the settings reminder handler or the attack warning
 * handler.
 */
package com.mivovex;

import android.app.Activity;
import android.content.DialogInterface;

public final class PushDialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    public final Activity activity;

    public PushDialogClickListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mode 0 is the settings reminder and anything else the attack warning; the dialog and the
        // pressed button index are passed on unchanged.
        switch (mode) {
            case 0:
                PushNotifications.onSettingsReminderClicked(activity, dialog, which);
                return;
            default:
                PushNotifications.onAttackWarningClicked(activity, dialog, which);
                return;
        }
    }
}
