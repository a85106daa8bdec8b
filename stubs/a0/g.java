// Stands for androidx ContextCompat's executor helper (R8-renamed): the context's main-thread executor.
package a0;

import android.content.Context;

import java.util.concurrent.Executor;

public final class g {
    private g() {}

    public static Executor d(Context context) {
        return context.getMainExecutor();
    }
}
