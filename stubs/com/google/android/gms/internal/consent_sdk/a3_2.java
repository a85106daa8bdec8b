// Stands for UMP's ConsentInformation implementation (R8-renamed). Consent status is kept in the SDK's preferences; with no consent service here an update finds consent not required.
package com.google.android.gms.internal.consent_sdk;

import android.content.SharedPreferences;

public final class a3_2 implements r5.c_2 {
    public final d_2 b;
    public final q_2 c;
    public final Object d = new Object();
    public final Object e = new Object();
    public final b0_2 f;
    public boolean g;
    public boolean h;
    public n3.d_2 i;
    private final SharedPreferences prefs;

    public a3_2(d_2 b, q_2 c, b0_2 f, SharedPreferences prefs) {
        this.b = b;
        this.c = c;
        this.f = f;
        this.prefs = prefs;
    }

    // Status 1 is "not required", 3 is "obtained".
    public boolean a() {
        int status = prefs.getInt("consent_status", 0);
        return status == 1 || status == 3;
    }

    // 3 means a privacy options entry is required, 2 not required, 1 not known yet.
    public int b() {
        return prefs.getInt("privacy_options_requirement_status", 1);
    }

    public boolean c() {
        synchronized (d) {
            return g;
        }
    }
}
