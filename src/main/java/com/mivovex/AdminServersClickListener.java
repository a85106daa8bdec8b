/*
 * Click listener for the admin servers screen that forwards the activity and the clicked view to
 * one of two static handlers, chosen by the kind fixed at construction.
 */
package com.mivovex;

import android.view.View;

public final class AdminServersClickListener implements View.OnClickListener {
    public final int kind;
    public final AdminServersActivity activity;

    public AdminServersClickListener(AdminServersActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 routes to the create handler; every other value, not only 1, falls through to the
        // back handler.
        switch (kind) {
            case 0: AdminServersActivity.onCreateClick(activity, view); break;
            default: AdminServersActivity.onBackClick(activity, view); break;
        }
    }
}
