// Stand-in for UMP's internal form-loader source (R8-renamed).
package com.google.android.gms.internal.consent_sdk;

public class i4_2 {
    public p_2 b;

    public p_2 a() {
        return b;
    }
}
