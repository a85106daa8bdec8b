/*
 * Click listener for a join request: selector 0 declines and any other value accepts, each passing
 * the captured text and the clicked view to AllianceActivity.
 */
package com.mivovex;

import android.view.View;

public final class AllianceClickDispatcher implements View.OnClickListener {
    public final int selector;
    public final AllianceActivity activity;
    /**
     * Text captured per listener, passed as-is to the decline or accept handler.
     */
    public final String text;

    public AllianceClickDispatcher(AllianceActivity activity, String text, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            case 0:
                AllianceActivity.declineJoinRequest(activity, text, v);
                break;
            default:
                AllianceActivity.acceptJoinRequest(activity, text, v);
                break;
        }
    }
}
