/*
 * Click listener for a statistics row: selector 0 calls the profile handler and any other value
 * calls the row-tap handler, each receiving the captured JSON and the clicked view.
 */
package com.mivovex;

import android.view.View;

import org.json.JSONObject;

public final class PlayerStatisticsClickDispatcher implements View.OnClickListener {
    public final int selector;
    public final PlayerStatisticsActivity activity;
    /**
     * Row data captured per listener instance.
     */
    public final JSONObject data;

    public PlayerStatisticsClickDispatcher(PlayerStatisticsActivity activity, JSONObject data, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            case 0:
                PlayerStatisticsActivity.onRowProfileClicked(activity, data, v);
                break;
            default:
                PlayerStatisticsActivity.onRowTapped(activity, data, v);
                break;
        }
    }
}
