// Stand-in for AdMob's obfuscated future callback.
package com.google.android.gms.internal.ads;

public interface ta1 {
    void A(Throwable throwable);

    void u(Object result);
}
