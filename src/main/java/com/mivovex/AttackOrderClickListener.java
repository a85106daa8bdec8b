/*
 * Click listener for the attack order screen. Mode 0 sends the click to the activity's primary
 * handler, and every other mode sends it to the secondary handler.
 */
package com.mivovex;

import android.view.View;

public final class AttackOrderClickListener implements View.OnClickListener {
    public final AttackOrderActivity activity;
    public final int mode;
    public AttackOrderClickListener(AttackOrderActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }
    @Override public final void onClick(View v) {
        switch (this.mode) {
            case 0: AttackOrderActivity.onPrimaryClick(this.activity, v); break;
            default: AttackOrderActivity.onSecondaryClick(this.activity, v); break;
        }
    }
}
