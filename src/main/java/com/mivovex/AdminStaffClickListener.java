/*
 * Routes clicks on the admin staff screen to the activity's static handlers by kind: 0 loads, 1
 * saves and 2 revokes, each receiving the activity and the clicked view.
 */
package com.mivovex;

import android.view.View;

public final class AdminStaffClickListener implements View.OnClickListener {
    public final int kind;
    public final AdminStaffActivity activity;

    public AdminStaffClickListener(AdminStaffActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: AdminStaffActivity.onLoadClicked(activity, view); break;
            case 1: AdminStaffActivity.onSaveClicked(activity, view); break;
            case 2: AdminStaffActivity.onRevokeClicked(activity, view); break;
            // Any kind outside 0 to 2, including a negative value, reaches the close handler.
            default: AdminStaffActivity.onCloseClicked(activity, view); break;
        }
    }
}
