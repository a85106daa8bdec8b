// Stands for Play services' GoogleApi.Settings (R8-renamed): the exception mapper and the looper callbacks run on.
package k4;

import android.os.Looper;

public final class h {
    private final Object mapper;
    private final Looper looper;

    public h(Object mapper, Looper looper) {
        this.mapper = m4.v.i(mapper, "StatusExceptionMapper must not be null.");
        this.looper = m4.v.i(looper, "Looper must not be null.");
    }
}
