// Stands for Play services' Task (R8-renamed): made complete, with a result or an exception; listeners run on the main thread.
package n5;

import android.os.Handler;
import android.os.Looper;

public final class h {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Object result;
    private final Exception exception;

    private h(Object result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static h failed(Exception exception) {
        return new h(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Object getResult() {
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    public h addOnCompleteListener(c_2 listener) {
        MAIN.post(() -> listener.f(this));
        return this;
    }
}
