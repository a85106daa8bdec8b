// Stands for Google Sign-In's result reader (R8-renamed): o() reads the sign-in result intent as a finished task. Sign-in is unavailable here, so the task always holds ApiException code 17 (API not connected).
package q5;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public final class x_2 {
    private final Exception failure;

    private x_2(Exception failure) {
        this.failure = failure;
    }

    public static x_2 o(Intent data) {
        return new x_2(new k4.e_2(new Status(17, "Google Play services are not available.")));
    }

    public <X extends Throwable> Object g(Class<X> type) throws X {
        if (type.isInstance(failure)) throw type.cast(failure);
        throw new IllegalStateException(failure);
    }
}
