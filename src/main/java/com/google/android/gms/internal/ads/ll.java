/*
 * Keeps a boolean and an int, each with a presence bit in zzc: B sets bit 1 and C sets bit 2. The
 * static block creates the single default instance and registers it through jp1.t. v answers kind
 * 2 with an iq1 over that default, 3 with a new instance, 4 with a new kl, and anything else with
 * null.
 */
package com.google.android.gms.internal.ads;

import util.Ordinals;

public final class ll extends jp1 {

    public static final int zza = 1;
    public static final int zzb = 2;
    private static final ll zzf;
    private int zzc;
    private boolean zzd;
    private int zze;

    static {
        ll instance = new ll();
        zzf = instance;
        jp1.t(ll.class, instance);
    }

    public static kl A() {
        return (kl) zzf.p();
    }

    public final void B(boolean enabled) {
        this.zzc |= 1;
        this.zzd = enabled;
    }

    public final void C(int value) {
        this.zzc |= 2;
        this.zze = value;
    }

    @Override
    public final Object v(int method, jp1 argument) {
        int kind = Ordinals.of(method);
        if (kind == 2) {
            Object[] fields = {"", "", ""};
            ll defaultInstance = zzf;
            return new iq1(defaultInstance, "", fields);
        }
        if (kind == 3) {
            return new ll();
        }
        if (kind == 4) {
            return new kl(zzf);
        }
        return null;
    }

    public final boolean z() {
        return this.zzd;
    }
}
