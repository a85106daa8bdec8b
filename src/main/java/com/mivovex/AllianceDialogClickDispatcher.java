/*
 * Dialog button listener for AllianceActivity that forwards the dialog and the pressed button
 * index to cancelEditAlliance when selector is 0, and to confirmLeave for any other value.
 */
package com.mivovex;

import android.content.DialogInterface;

public final class AllianceDialogClickDispatcher implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction, so one instance always calls the same handler.
     */
    public final int selector;
    public final AllianceActivity activity;

    public AllianceDialogClickDispatcher(AllianceActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (selector) {
            case 0:
                AllianceActivity.cancelEditAlliance(activity, dialog, which);
                break;
            default:
                AllianceActivity.confirmLeave(activity, dialog, which);
                break;
        }
    }
}
