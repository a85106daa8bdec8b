// Stand-in for an obfuscated AdMob internal type holding a dc1 in A.
package com.google.android.gms.internal.ads;

public class ml1 extends mm1 {
    public dc1 A;
}
