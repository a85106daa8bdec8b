/*
 * Gives one Activity five callback roles. Each method forwards to a different static handler with
 * the captured activity, and none of them chooses by mode. Consent errors and readiness, season
 * loading, popup errors and rally point results therefore all reach separate owners.
 */
package com.mivovex;

import android.app.Activity;

import org.json.JSONObject;

public final class PopupCallbackAdapter implements TimedUpgradePopup.ErrorListener, r5.b_2, r5.a_2, SeasonManager.Callback, RallyPointManager.Callback {
    public final Activity activity;

    public PopupCallbackAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void a(r5.d_2 result) {
        AdConsentManager.onConsentError(activity, result);
    }

    @Override
    public void b() {
        AdConsentManager.onConsentInfoReady(activity);
    }

    /**
     * The two-argument done comes from a different interface than the three-argument done below.
     * Java picks between them by parameter count, so the season handler and the rally point
     * handler never cross.
     */
    @Override
    public void done(JSONObject object, boolean ok) {
        SeasonEndGate.onSeasonLoaded(activity, object, ok);
    }

    @Override
    public void error(String message) {
        TimedUpgradePopup.showError(activity, message);
    }

    @Override
    public void done(JSONObject object, boolean ok, String message) {
        ThreatAlertBar.onRallyPointsLoaded(activity, object, ok, message);
    }
}
