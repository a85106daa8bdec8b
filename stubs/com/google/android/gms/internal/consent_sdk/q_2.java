// Stands for UMP's internal consent-form store (R8-renamed): the component, the background executor, the form source (c) and the loaded form (d); this stand-in never holds a form.
package com.google.android.gms.internal.consent_sdk;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class q_2 {
    public c7_2 a;
    public final Executor b;
    public final AtomicReference<r_2> c = new AtomicReference<>();
    public final AtomicReference<m_2> d = new AtomicReference<>();

    public q_2(Executor b) {
        this.b = b;
    }
}
