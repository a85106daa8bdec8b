// Stands for androidx Credential Manager's implementation (R8-renamed, merged with other small classes; kind 3 is the manager). No credential provider exists here: every request ends in onError on the caller's executor.
package i9;

import android.app.Activity;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

public final class z1_2 implements j0.c_2 {
    private final int kind;

    public z1_2(int kind) {
        this.kind = kind;
    }

    public void f(Activity activity, j0.k_2 request, CancellationSignal cancellationSignal, Executor executor, j0.d_2 callback) {
        if (cancellationSignal != null && cancellationSignal.isCanceled()) return;
        executor.execute(() -> callback.onError(new k0.e_2("No credential provider is available on this device.")));
    }
}
