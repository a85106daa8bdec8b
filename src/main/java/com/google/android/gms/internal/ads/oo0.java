/*
 * Writes its values into a Bundle: the three strings through bu.E, the origin under
 * "apm_id_origin", and the timeout as a long under "sai_timeout".
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;

public final class oo0 implements so0 {

    public final String a;
    public final String b;
    public final String c;
    public final String d;
    public final Long e;

    public oo0(String first, String second, String third, String apmIdOrigin, Long saiTimeout) {
        this.a = first;
        this.b = second;
        this.c = third;
        this.d = apmIdOrigin;
        this.e = saiTimeout;
    }

    @Override
    public final void o(Object target) {
        Bundle bundle = (Bundle) target;
        String empty = "";
        bu.E(empty, bundle, this.a);
        bu.E(empty, bundle, this.b);
        bu.E(empty, bundle, this.c);
        bu.E("apm_id_origin", bundle, this.d);

        Long saiTimeout = this.e;
        // A null timeout leaves the "sai_timeout" key out of the bundle entirely rather than
        // writing a default.
        if (saiTimeout != null) {
            bundle.putLong("sai_timeout", saiTimeout.longValue());
        }
    }
}
