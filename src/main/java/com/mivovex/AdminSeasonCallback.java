/*
 * Serves as one callback object for three interfaces of the season admin screen: a string verify
 * result, a dialog action and a JSON call result, each forwarded to a static AdminSeasonActivity
 * method with the stored activity. Only run() reads kind; both done overloads ignore it.
 */
package com.mivovex;

import org.json.JSONObject;

public final class AdminSeasonCallback implements AdminRoleManager.Callback, RoyalDialog.Action, SeasonManager.Callback {
    public final int kind;
    public final AdminSeasonActivity activity;

    public AdminSeasonCallback(AdminSeasonActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void done(String result, boolean success, String message) {
        AdminSeasonActivity.postVerifyResult(activity, result, success, message);
    }

    @Override
    public void run() {
        // Kind 1 restarts and 3 ends the season now; any value other than 1 or 3 starts it.
        switch (kind) {
            case 1:
                AdminSeasonActivity.restartSeason(activity);
                return;
            case 3:
                AdminSeasonActivity.endSeasonNow(activity);
                return;
            default:
                AdminSeasonActivity.startSeason(activity);
                return;
        }
    }

    @Override
    public void done(JSONObject object, boolean success) {
        AdminSeasonActivity.postCallResult(activity, object, success);
    }
}
