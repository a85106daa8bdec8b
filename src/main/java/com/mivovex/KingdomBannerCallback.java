/*
 * Engagement API callback for the banner settings screen. Mode 0 sends the result to
 * postBannerLoad, and every other mode sends it to postSetResult, with the response, success flag
 * and error unchanged.
 */
package com.mivovex;

import org.json.JSONObject;

public final class KingdomBannerCallback implements EngagementApi.Callback {
    public final KingdomBannerSettingsActivity activity;
    public final int mode;
    public KingdomBannerCallback(KingdomBannerSettingsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }
    @Override public final void done(JSONObject r, boolean ok, String err) {
        switch (this.mode) {
            case 0: KingdomBannerSettingsActivity.postBannerLoad(this.activity, r, ok, err); break;
            default: KingdomBannerSettingsActivity.postSetResult(this.activity, r, ok, err); break;
        }
    }
}
