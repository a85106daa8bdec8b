// Stand-in for AdMob's obfuscated web view load listener completing a future.
package com.google.android.gms.internal.ads;

public final class i10 {
    public final vj a;
    public final int b;

    public i10(vj result, int kind) {
        this.a = result;
        this.b = kind;
    }
}
