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
        // Modes 0 to 3 map to new season, back, save and start, as the activity numbers its
        // buttons. Every other value, not only 4, ends the season.
        switch (mode) {
            case 0:
                AdminSeasonActivity.onNewSeasonClick(activity, view);
                return;
            case 1:
                AdminSeasonActivity.onFinishClick(activity, view);
                return;
            case 2:
                AdminSeasonActivity.onSettingsClick(activity, view);
                return;
            case 3:
                AdminSeasonActivity.onStartClick(activity, view);
                return;
            default:
                AdminSeasonActivity.onEndSeasonClick(activity, view);
                return;
        }
    }
}
