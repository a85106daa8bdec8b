// Stand-in for AdMob's obfuscated signal that writes itself into a target.
package com.google.android.gms.internal.ads;

public interface so0 {
    void o(Object target);
}
