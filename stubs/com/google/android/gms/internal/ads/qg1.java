// Stand-in for an obfuscated AdMob DataSource implementation.
package com.google.android.gms.internal.ads;

public abstract class qg1 implements ek1 {
}
