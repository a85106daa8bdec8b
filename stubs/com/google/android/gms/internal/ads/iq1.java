// Stand-in for protobuf-lite's obfuscated RawMessageInfo.
package com.google.android.gms.internal.ads;

public final class iq1 {
    public final jp1 a;
    public final String b;
    public final Object[] c;

    public iq1(jp1 defaultInstance, String info, Object[] objects) {
        this.a = defaultInstance;
        this.b = info;
        this.c = objects;
    }
}
