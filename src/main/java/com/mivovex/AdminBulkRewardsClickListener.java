/*
 * Routes clicks from the bulk rewards admin screen to one of three static handlers on that
 * activity, chosen by the mode given at construction, and passes the activity and the clicked view
 * along.
 */
package com.mivovex;

import android.view.View;

public final class AdminBulkRewardsClickListener implements View.OnClickListener {
    public final int mode;
    public final AdminBulkRewardsActivity activity;

    public AdminBulkRewardsClickListener(AdminBulkRewardsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 previews and 1 confirms; any other value, not only 2, reaches backClick.
        switch (mode) {
            case 0:
                AdminBulkRewardsActivity.previewClick(activity, view);
                return;
            case 1:
                AdminBulkRewardsActivity.confirmClick(activity, view);
                return;
            default:
                AdminBulkRewardsActivity.backClick(activity, view);
                return;
        }
    }
}
