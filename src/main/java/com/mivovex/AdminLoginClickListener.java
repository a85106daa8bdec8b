/*
 * Forwards a click to AdminLoginActivity with the stored activity and the clicked view: mode 0
 * submits, and any other mode runs the back handler.
 */
package com.mivovex;

import android.view.View;

public final class AdminLoginClickListener implements View.OnClickListener {
    /**
     * Only 0 is told apart; all other values behave alike.
     */
    public final int mode;

    public final AdminLoginActivity activity;

    public AdminLoginClickListener(AdminLoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
        case 0:
            AdminLoginActivity.onSubmitClick(activity, view);
            break;
        default:
            AdminLoginActivity.onBackClick(activity, view);
            break;
        }
    }
}
