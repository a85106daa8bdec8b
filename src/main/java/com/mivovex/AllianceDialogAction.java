/*
 * Answers a dialog button press by calling a static AllianceActivity handler with the stored
 * activity, the stored text, the dialog and the index of the pressed button.
 */
package com.mivovex;

import android.content.DialogInterface;

public final class AllianceDialogAction implements DialogInterface.OnClickListener {
    public final int mode;

    public final AllianceActivity activity;

    /**
     * Passed unchanged to the handler as its second argument.
     */
    public final String text;

    public AllianceDialogAction(AllianceActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
        case 0:
            AllianceActivity.confirmRemoveMember(activity, text, dialog, which);
            break;
        // Mode 0 removes a member; every other mode confirms the leadership transfer.
        default:
            AllianceActivity.confirmTransferLeadership(activity, text, dialog, which);
            break;
        }
    }
}
