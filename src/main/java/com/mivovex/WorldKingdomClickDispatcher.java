/*
 * Click listener for WorldKingdomActivity that passes the captured text and the clicked view to
 * the recall handler for selector 0, or to the village-button handler otherwise.
 */
package com.mivovex;

import android.view.View;

public final class WorldKingdomClickDispatcher implements View.OnClickListener {
    public final int selector;
    public final WorldKingdomActivity activity;
    /**
     * Text fixed per listener, forwarded to the chosen handler.
     */
    public final String text;

    public WorldKingdomClickDispatcher(WorldKingdomActivity activity, String text, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            case 0:
                WorldKingdomActivity.onRecallClick(activity, text, v);
                break;
            default:
                WorldKingdomActivity.onVillageButtonClick(activity, text, v);
                break;
        }
    }
}
