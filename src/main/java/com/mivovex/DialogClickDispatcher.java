/*
 * Dialog button listener that forwards two captured arguments, plus the dialog and the button
 * index, to AllianceActivity.confirmEditAlliance for selector 0, or to
 * ServerSelectActivity.confirmNewMembership for any other selector.
 */
package com.mivovex;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    public final int selector;
    public final Activity activity;
    /**
     * EditText for selector 0 and String otherwise; secondArg follows the same rule.
     */
    public final Object firstArg;
    public final Object secondArg;

    /**
     * The activity must match the selector's branch, since onClick casts it to AllianceActivity or
     * ServerSelectActivity.
     */
    public DialogClickDispatcher(Activity activity, Object firstArg, Object secondArg, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (selector) {
            case 0:
                AllianceActivity.confirmEditAlliance((AllianceActivity) activity, (EditText) firstArg, (EditText) secondArg, dialog, which);
                break;
            default:
                ServerSelectActivity.confirmNewMembership((ServerSelectActivity) activity, (String) firstArg, (String) secondArg, dialog, which);
                break;
        }
    }
}
