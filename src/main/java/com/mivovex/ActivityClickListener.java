/*
 * Sends a click to one of three static handlers on AdminGameDesignerActivity, chosen by the mode
 * given at construction, and passes the stored activity and the clicked view.
 */
package com.mivovex;

import android.view.View;

public final class ActivityClickListener implements View.OnClickListener {
    public final int mode;

    public final AdminGameDesignerActivity activity;

    public ActivityClickListener(AdminGameDesignerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
        case 0:
            AdminGameDesignerActivity.onSaveClicked(activity, view);
            break;
        case 1:
            AdminGameDesignerActivity.onLoadClicked(activity, view);
            break;
        // Any mode other than 0 or 1 runs the back handler.
        default:
            AdminGameDesignerActivity.onBackButtonClicked(activity, view);
            break;
        }
    }
}
