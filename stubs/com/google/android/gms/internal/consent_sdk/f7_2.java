// Stands for UMP's consent-info update request (R8-renamed). There is no consent service here: the update records "not required" for consent and privacy options, then tells the success listener on the main thread.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.content.Context;

public final class f7_2 implements Runnable {
    private final d_2 component;
    private final Activity activity;
    private final n3.d_2 params;
    private final Object onSuccess;
    private final Object onFailure;

    public f7_2(d_2 component, Activity activity, n3.d_2 params, Object onSuccess, Object onFailure, int kind) {
        this.component = component;
        this.activity = activity;
        this.params = params;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void run() {
        try {
            ((Context) component.a).getSharedPreferences(d_2.PREFS, Context.MODE_PRIVATE).edit()
                    .putInt("consent_status", 1)
                    .putInt("privacy_options_requirement_status", 2)
                    .commit();
            g0_2.a.post(((r5.b_2) onSuccess)::b);
        } catch (RuntimeException e) {
            g0_2.a.post(() -> ((r5.a_2) onFailure).a(new o1_2(1, String.valueOf(e.getMessage())).a()));
        }
    }
}
