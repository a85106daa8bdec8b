/*
 * Engagement API callback for the notification settings screen. Mode 0 is the save result and
 * every other mode is the load result, the reverse of the banner callback's numbering.
 */
package com.mivovex;

import org.json.JSONObject;

public final class NotificationSettingsCallback implements EngagementApi.Callback {
    public final NotificationSettingsActivity activity;
    public final int mode;
    public NotificationSettingsCallback(NotificationSettingsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }
    @Override public final void done(JSONObject r, boolean ok, String err) {
        switch (this.mode) {
            case 0: NotificationSettingsActivity.postSaveResult(this.activity, r, ok, err); break;
            default: NotificationSettingsActivity.postLoadResult(this.activity, r, ok, err); break;
        }
    }
}
