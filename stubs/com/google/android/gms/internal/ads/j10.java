// Stand-in for AdMob's obfuscated ad web view creation exception.
package com.google.android.gms.internal.ads;

public class j10 extends Exception {

    public j10(String message) {
        super(message);
    }
}
