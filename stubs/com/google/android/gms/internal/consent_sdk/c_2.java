// Stands for UMP's internal form-component holder (R8-renamed): a reference to the consent component.
package com.google.android.gms.internal.consent_sdk;

public final class c_2 {
    public final d_2 a;

    public c_2(d_2 a) {
        this.a = a;
    }
}
