// Stand-in for the obfuscated protobuf-lite builder of ll.
package com.google.android.gms.internal.ads;

public final class kl {
    public final jp1 a;

    public kl(jp1 defaultInstance) {
        this.a = defaultInstance;
    }
}
