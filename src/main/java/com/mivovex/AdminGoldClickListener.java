/*
 * Forwards a click to a static handler on AdminGoldActivity chosen by mode, passing the stored
 * activity and the clicked view; modes 0, 1 and 2 pick refresh, add and subtract.
 */
package com.mivovex;

import android.view.View;

public final class AdminGoldClickListener implements View.OnClickListener {
    public final int mode;

    public final AdminGoldActivity activity;

    public AdminGoldClickListener(AdminGoldActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
        case 0:
            AdminGoldActivity.onRefreshClick(activity, view);
            break;
        case 1:
            AdminGoldActivity.onAddClick(activity, view);
            break;
        case 2:
            AdminGoldActivity.onSubtractClick(activity, view);
            break;
        // Every other mode value, negative ones included, goes to the back handler.
        default:
            AdminGoldActivity.onBackClick(activity, view);
            break;
        }
    }
}
