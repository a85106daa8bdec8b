/*
 * Routes season winner screen clicks either to returning to server select or to opening the hall
 * of conquerors.
 */
package com.mivovex;

import android.view.View;

public final class SeasonWinnerClickListener implements View.OnClickListener {
    public final int mode;
    public final SeasonWinnerActivity activity;

    public SeasonWinnerClickListener(SeasonWinnerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 returns to server select and any other mode opens the hall; both pass the clicked
        // view along.
        switch (mode) {
            case 0:
                SeasonWinnerActivity.returnToServerSelect(activity, view);
                return;
            default:
                SeasonWinnerActivity.openHallOfConquerors(activity, view);
                return;
        }
    }
}
