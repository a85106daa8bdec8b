// Stands for UMP's internal form-show task (R8-renamed): the activity and listener a form would be shown with, or the builder that would make it.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

public final class p_2 {
    private final Object target;
    private final Object listener;

    public p_2(Activity activity, Object listener) {
        this.target = activity;
        this.listener = listener;
    }

    public p_2(c7_2 provider, k3.n_2 builder) {
        this.target = provider;
        this.listener = builder;
    }
}
