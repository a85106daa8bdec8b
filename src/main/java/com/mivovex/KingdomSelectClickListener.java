/*
 * Click listener for the kingdom selection screen. Kind 0 forwards to the start handler and every
 * other kind forwards to the back handler, each passing the activity and the clicked view.
 */
package com.mivovex;

import android.view.View;

public final class KingdomSelectClickListener implements View.OnClickListener {
    public final int kind;
    public final KingdomSelectActivity activity;

    public KingdomSelectClickListener(KingdomSelectActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: KingdomSelectActivity.onStartClicked(activity, view); break;
            default: KingdomSelectActivity.onBackClicked(activity, view); break;
        }
    }
}
