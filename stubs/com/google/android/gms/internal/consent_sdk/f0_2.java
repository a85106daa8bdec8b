// Stand-in for UMP's internal background executor (R8-renamed).
package com.google.android.gms.internal.consent_sdk;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class f0_2 implements Executor {
    private final Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
