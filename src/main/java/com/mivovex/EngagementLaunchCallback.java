/*
 * Holds no state. Readiness comes from LaunchActivity.canSkipSplash, and poll results are passed
 * to VpsNotificationPoller.releaseBusy.
 */
package com.mivovex;

import org.json.JSONObject;

public final class EngagementLaunchCallback implements launch.LaunchGate, EngagementApi.Callback {
    @Override
    public boolean isLaunchReady() {
        return LaunchActivity.canSkipSplash();
    }

    @Override
    public void done(JSONObject payload, boolean skip, String error) {
        VpsNotificationPoller.releaseBusy(payload, skip, error);
    }
}
