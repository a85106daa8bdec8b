// Stands for Play services' ApiException (R8-renamed): a carries the failure Status.
package k4;

import com.google.android.gms.common.api.Status;

public class e_2 extends Exception {
    public final Status a;

    public e_2(Status a) {
        super(a.toString());
        this.a = a;
    }
}
