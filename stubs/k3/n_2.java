// Stands for UMP's consent-form builder (R8-renamed); it holds the parts a form would be built from.
package k3;

import com.google.android.gms.internal.consent_sdk.c7_2;
import com.google.android.gms.internal.consent_sdk.g;
import com.google.android.gms.internal.consent_sdk.z5_2;

public final class n_2 {
    private final Object[] parts;

    public n_2(z5_2 a, c7_2 b, c7_2 c, g d, z5_2 e, c7_2 f) {
        this.parts = new Object[]{a, b, c, d, e, f};
    }
}
