// Stand-in for UMP's internal form-load listener (R8-renamed).
package com.google.android.gms.internal.consent_sdk;

public interface l_2 {
    void a(m_2 form);
}
