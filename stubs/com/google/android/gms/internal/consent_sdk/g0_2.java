// Stands for UMP's internal main-thread helpers (R8-renamed): the main handler and the main-thread check.
package com.google.android.gms.internal.consent_sdk;

import android.os.Handler;
import android.os.Looper;

public final class g0_2 {
    public static final Handler a = new Handler(Looper.getMainLooper());
    public static final f0_2 b = new f0_2();

    public static void a() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method must be called on the main thread.");
        }
    }
}
