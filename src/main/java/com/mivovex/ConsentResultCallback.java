/*
 * Receives the result of an ad consent form step and routes it to the consent manager by mode.
 */
package com.mivovex;

import android.app.Activity;

public final class ConsentResultCallback {
    public final int mode;
    public final Activity activity;

    public ConsentResultCallback(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * The short-named entry point only delegates, so calling it or handleConsentResult gives the
     * same routing.
     */
    public final void a(consent.ConsentFormError error) { handleConsentResult(error); }

    public final void handleConsentResult(consent.ConsentFormError error) {
        // Mode 0 reports that gathering completed, and other modes report that the options form
        // was dismissed; the error goes through as received.
        switch (mode) {
            case 0:
                AdConsentManager.onGatherCompleted(activity, error);
                return;
            default:
                AdConsentManager.onOptionsFormDismissed(activity, error);
                return;
        }
    }
}
