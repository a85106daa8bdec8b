package com.mivovex;

import org.json.JSONObject;

/**
 * The three-argument done ignores mode and always posts a servers verify result.
 */
public final class AdminServersCallback implements GameServersManager.Callback,
        AdminRoleManager.Callback {
    public final AdminServersActivity activity;
    // Selects which result handler done(JSONObject, boolean) forwards to.
    public final int mode;
    public AdminServersCallback(AdminServersActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }
    @Override
    public void done(String act, boolean ok, String err) {
        AdminServersActivity.postServersVerify(activity, act, ok, err);
    }
    @Override
    public void done(JSONObject r, boolean ok) {
        // 3 posts a load result and 0 a create result, as the activity numbers them. Every other
        // value, negatives included, reaches the status handler.
        switch (mode) {
            case 3:
                AdminServersActivity.postLoadResult(activity, r, ok);
                break;
            case 0:
                AdminServersActivity.postCreateResult(activity, r, ok);
                break;
            default:
                AdminServersActivity.postStatusResult(activity, r, ok);
                break;
        }
    }
}
