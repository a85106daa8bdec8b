// Stands for UMP's internal form-store task (R8-renamed): kind 1 drops the form that was just shown, so each form is shown once.
package com.google.android.gms.internal.consent_sdk;

public final class j implements Runnable {
    private final int kind;
    private final q_2 forms;

    public j(int kind, q_2 forms) {
        this.kind = kind;
        this.forms = forms;
    }

    @Override
    public void run() {
        if (kind == 1) forms.d.set(null);
    }
}
