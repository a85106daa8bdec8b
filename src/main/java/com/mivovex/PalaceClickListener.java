/*
 * Click listener for the palace screen. Kind 0 starts an upgrade, kind 1 triggers the instant
 * upgrade, and any other kind goes to the back handler, each receiving the activity and the view.
 */
package com.mivovex;

import android.view.View;

public final class PalaceClickListener implements View.OnClickListener {
    public final int kind;
    public final PalaceActivity activity;

    public PalaceClickListener(PalaceActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: PalaceActivity.onStartUpgradeClick(activity, view); break;
            case 1: PalaceActivity.onInstantUpgradeClick(activity, view); break;
            default: PalaceActivity.onBackClick(activity, view); break;
        }
    }
}
