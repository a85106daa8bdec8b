/*
 * Click listener that forwards a click on the account settings screen to one of two static
 * handlers on the activity it holds. Mode 0 picks an avatar, and every other mode deletes it.
 */
package com.mivovex;

import android.view.View;

public final class AccountSettingsClickListener implements View.OnClickListener {
    public final AccountSettingsActivity activity;
    public final int mode;
    public AccountSettingsClickListener(AccountSettingsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }
    @Override public final void onClick(View v) {
        switch (this.mode) {
            case 0: AccountSettingsActivity.pickAvatarClick(this.activity, v); break;
            default: AccountSettingsActivity.deleteAvatarClick(this.activity, v); break;
        }
    }
}
