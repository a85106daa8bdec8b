package com.mivovex;

import android.view.View;

public final class AdminSeasonClickListener implements View.OnClickListener {
    public final int mode;
    public final AdminSeasonActivity activity;

    public AdminSeasonClickListener(AdminSeasonActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 to 3 map to refresh, save, back and reset. Every other value, not only 4, runs
        // end-and-audit.
        switch (mode) {
            case 0:
                AdminSeasonActivity.onRefreshClick(activity, view);
                return;
            case 1:
                AdminSeasonActivity.onSaveClick(activity, view);
                return;
            case 2:
                AdminSeasonActivity.onBackClick(activity, view);
                return;
            case 3:
                AdminSeasonActivity.onResetClick(activity, view);
                return;
            default:
                AdminSeasonActivity.onEndAndAuditClick(activity, view);
                return;
        }
    }
}
