// Stands for UMP's internal consent component (R8-renamed): one per application, built by q(); its parts are kept in plain fields.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class d_2 {
    static final String PREFS = "__GOOGLE_FUNDING_CHOICE_SDK_INTERNAL__";
    private static d_2 instance;

    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final Object e;
    public final Object f;
    public final Object g;
    public final Object h_2;
    public final Object i;

    public d_2(Object a, Object b, Object c, Object d, Object e, Object f, Object g, Object h_2, Object i) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h_2 = h_2;
        this.i = i;
    }

    public static synchronized d_2 q(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            Executor background = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "UserMessagingPlatform");
                thread.setDaemon(true);
                return thread;
            });
            q_2 forms = new q_2(background);
            b0_2 events = new b0_2();
            z5_2 infoRef = new z5_2(7);
            instance = new d_2(app, new z5_2(0, app), background, null, c7_2.a(new z5_2(0, forms)), null,
                    c7_2.a(new z5_2(0, events)), c7_2.a(infoRef), null);
            forms.a = c7_2.a(new z5_2(0, new c_2(instance)));
            infoRef.f = c7_2.a(new z5_2(0, new a3_2(instance, forms, events, app.getSharedPreferences(PREFS, Context.MODE_PRIVATE))));
        }
        return instance;
    }
}
