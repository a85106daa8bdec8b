// Stand-in for an R8-merged provider (the voice SDK's video decoder factory provider).
package com.google.android.gms.internal.ads;

public class wa0 {
    public Object a;

    public Object get() {
        return a;
    }
}
