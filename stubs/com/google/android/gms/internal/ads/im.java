// Stand-in for AdMob's obfuscated flag definitions, each with its default value.
package com.google.android.gms.internal.ads;

public final class im {
    public static final im lb = new im(Boolean.FALSE);
    public static final im mb = new im(2);
    public final Object a;

    public im(Object defaultValue) {
        this.a = defaultValue;
    }
}
