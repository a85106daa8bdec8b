// Stands for UMP's internal retry listener (R8-renamed): success or failure ends the retry in progress.
package com.google.android.gms.internal.consent_sdk;

public final class d2_2 implements r5.a_2, r5.b_2 {
    private final a3_2 info;

    public d2_2(a3_2 info) {
        this.info = info;
    }

    @Override
    public void a(r5.d_2 error) {
        b();
    }

    @Override
    public void b() {
        synchronized (info.e) {
            info.h = false;
        }
    }
}
