/*
 * Adapts an AccountSettingsActivity to two callback interfaces. As a dialog action, run() picks a
 * confirmation step by mode. As a profile lookup callback, done() forwards the result to
 * onGuildLookupDone unchanged. Only run() reads the mode.
 */
package com.mivovex;

import org.json.JSONObject;

public final class AccountSettingsCallback implements RoyalDialog.Action, PlayerProfileManager.Callback {
    public final int mode;
    public final AccountSettingsActivity activity;

    public AccountSettingsCallback(AccountSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void done(JSONObject object, boolean ok, String message) {
        AccountSettingsActivity.onGuildLookupDone(activity, object, ok, message);
    }

    @Override
    public void run() {
        // There is no case 1, so mode 1 and every value above 3 run the reload confirmation.
        switch (mode) {
            case 0:
                AccountSettingsActivity.confirmSignOut(activity);
                return;
            case 2:
                AccountSettingsActivity.confirmSave(activity);
                return;
            case 3:
                AccountSettingsActivity.confirmReset(activity);
                return;
            default:
                AccountSettingsActivity.confirmReload(activity);
                return;
        }
    }
}
