// Stand-in for UMP's internal provider interface (R8-renamed).
package com.google.android.gms.internal.consent_sdk;

public interface d7_2 {
    Object d();
}
