// Stands for UMP's internal consent form (R8-renamed). No form content exists here: loading fails and showing reports that no form is available.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;

public class m_2 {
    public boolean n;
    // The form's parts its JS actions reach: load listener j, dismiss callback k, lifecycle watcher l.
    public final AtomicReference j = new AtomicReference();
    public final AtomicReference k = new AtomicReference();
    public final AtomicReference l = new AtomicReference();
    public boolean m;
    public b0_2 f;
    public Dialog g;
    public final View b = new View();
    public final Store c = new Store();
    public o1_2 error;

    public static final class View {
        public Object a;
    }

    public static final class Store {
        public SharedPreferences b;
    }

    public void d(o1_2 error) {
        this.error = error;
    }

    public void a(Activity activity, Object listener) {
        g0_2.a.post(new o_2(listener, 3));
    }

    public void b(p_2 showTask, z5_2 onLoadFailure) {
        onLoadFailure.e(new o1_2(3, "No available form can be built.").a());
    }
}
