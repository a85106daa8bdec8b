// Stands for UMP's internal single-instance provider (R8-renamed): asks its factory once and keeps the result.
package com.google.android.gms.internal.consent_sdk;

public final class c7_2 {
    private final z5_2 factory;
    private Object value;
    private boolean done;

    private c7_2(z5_2 factory) {
        this.factory = factory;
    }

    public static c7_2 a(Object factory) {
        return new c7_2((z5_2) factory);
    }

    public synchronized Object d() {
        if (!done) {
            value = factory.d();
            done = true;
        }
        return value;
    }
}
