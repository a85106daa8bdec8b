// Stands for UMP's internal form-error carrier (R8-renamed): code and message, turned into a FormError by a().
package com.google.android.gms.internal.consent_sdk;

import consent.ConsentFormError;

public final class o1_2 extends Exception {
    private final int code;

    public o1_2(int code, String message) {
        super(message);
        this.code = code;
    }

    public ConsentFormError a() {
        return new ConsentFormError(code, getMessage());
    }
}
