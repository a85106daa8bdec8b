// Stands for UMP's internal multi-kind factory (R8-renamed): holds an instance in f (kind 7: f is a provider to delegate to); e() hands a form error to the dismissal listener held in f (the game's ConsentResultCallback).
package com.google.android.gms.internal.consent_sdk;

public class z5_2 {
    private final int kind;
    public Object f;

    public z5_2(int kind) {
        this.kind = kind;
    }

    public z5_2(int kind, Object f) {
        this.kind = kind;
        this.f = f;
    }

    public Object d() {
        if (kind == 7) {
            if (f == null) throw new IllegalStateException();
            return ((c7_2) f).d();
        }
        return f;
    }

    public void e(r5.d_2 error) {
        ((com.mivovex.ConsentResultCallback) f).handleConsentResult((consent.ConsentFormError) error);
    }
}
