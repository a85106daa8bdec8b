// Stand-in for an obfuscated AdMob internal base class.
package com.google.android.gms.internal.ads;

public abstract class lm1 {
    public abstract mm1 I();

    public abstract dc1 i();
}
