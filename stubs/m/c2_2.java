// Stands for UMP's consent-form factory (R8-renamed). No form content exists here, so the form it makes can't load.
package m;

import com.google.android.gms.internal.consent_sdk.c7_2;
import com.google.android.gms.internal.consent_sdk.m_2;
import com.google.android.gms.internal.consent_sdk.p_2;
import com.google.android.gms.internal.consent_sdk.z5_2;

public final class c2_2 extends z5_2 {
    public c2_2(z5_2 a, c7_2 b, c7_2 c, c7_2 d, z5_2 e, p_2 f, c7_2 g) {
        super(0, new m_2());
    }
}
