// Stand-in for AdMob's obfuscated ad size spec.
package com.google.android.gms.internal.ads;

public final class a1_2 {
    public final int a;
    public final int b;
    public final int c;

    public a1_2(int a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
