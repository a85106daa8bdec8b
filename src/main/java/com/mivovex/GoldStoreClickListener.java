/*
 * Maps a click to one of five GoldStoreActivity handlers chosen by mode, passing the stored
 * activity and the clicked view.
 */
package com.mivovex;

import android.view.View;

public final class GoldStoreClickListener implements View.OnClickListener {
    /**
     * 0 claims a reward, 1 closes the store, 2 opens the assistant and 3 opens transfer; anything
     * else retries the connection.
     */
    public final int mode;

    public final GoldStoreActivity activity;

    public GoldStoreClickListener(GoldStoreActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
        case 0:
            GoldStoreActivity.onRewardClick(activity, view);
            break;
        case 1:
            GoldStoreActivity.closeStore(activity, view);
            break;
        case 2:
            GoldStoreActivity.openAssistant(activity, view);
            break;
        case 3:
            GoldStoreActivity.openTransfer(activity, view);
            break;
        // Also reached by negative or out-of-range modes.
        default:
            GoldStoreActivity.retryConnect(activity, view);
            break;
        }
    }
}
