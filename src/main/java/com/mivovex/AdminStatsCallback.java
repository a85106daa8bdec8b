/*
 * One object serves as three callbacks for the admin stats screen. Role verification, token load
 * success and load failure each forward their arguments to a static handler on the held activity.
 */
package com.mivovex;

public final class AdminStatsCallback implements AdminRoleManager.Callback, VpsTask.Success, VpsTask.Failure {
    public final AdminStatsActivity activity;

    public AdminStatsCallback(AdminStatsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(String role, boolean verified, String username) {
        AdminStatsActivity.handleVerified(activity, role, verified, username);
    }

    @Override
    public void onFailure(Exception e) {
        AdminStatsActivity.handleLoadError(activity, e);
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast without a check, so the task must deliver a VpsTokenResult or this
        // throws ClassCastException.
        AdminStatsActivity.handleLoadToken(activity, (VpsTokenResult) result);
    }
}
