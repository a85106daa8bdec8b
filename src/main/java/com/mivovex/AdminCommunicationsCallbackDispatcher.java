/*
 * Adapts static AdminCommunicationsActivity handlers to two callback interfaces, so one object can
 * receive either a verification result through done or a JSON response through go. Only go reads
 * the selector; done always forwards to postVerifyResult, whatever the selector holds.
 */
package com.mivovex;

import org.json.JSONObject;

public final class AdminCommunicationsCallbackDispatcher implements AdminCommunicationsActivity.Done, AdminRoleManager.Callback {
    /**
     * Chooses the go handler and is ignored by done.
     */
    public final int selector;
    public final AdminCommunicationsActivity activity;

    public AdminCommunicationsCallbackDispatcher(AdminCommunicationsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void done(String body, boolean ok, String e) {
        AdminCommunicationsActivity.postVerifyResult(activity, body, ok, e);
    }

    @Override
    public void go(JSONObject body) {
        switch (selector) {
            case 0:
                AdminCommunicationsActivity.renderEmailsFromResponse(activity, body);
                break;
            case 1:
                AdminCommunicationsActivity.onEmailCampaignCreated(activity, body);
                break;
            case 2:
                AdminCommunicationsActivity.onBroadcastCreated(activity, body);
                break;
            case 3:
                AdminCommunicationsActivity.onBroadcastStopped(activity, body);
                break;
            case 4:
                AdminCommunicationsActivity.applyOverview(activity, body);
                break;
            // Selector values outside 0 to 4 all send the body to onManualImported.
            default:
                AdminCommunicationsActivity.onManualImported(activity, body);
                break;
        }
    }
}
