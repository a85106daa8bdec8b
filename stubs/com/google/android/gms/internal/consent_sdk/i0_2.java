// Stand-in for UMP's internal precondition helper (R8-renamed).
package com.google.android.gms.internal.consent_sdk;

public final class i0_2 {

    public static Object c(Object value) {
        if (value == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return value;
    }
}
