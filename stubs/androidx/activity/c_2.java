// Stand-in for an R8-merged androidx.activity lambda; kind 1 yields an iterator over an array.
package androidx.activity;

import java.util.Arrays;

import kotlin.jvm.functions.Function0;

public final class c_2 implements Function0 {
    public final int a;
    public final Object[] b;

    public c_2(int kind, Object[] array) {
        this.a = kind;
        this.b = array;
    }

    @Override
    public Object invoke() {
        return Arrays.asList(b).iterator();
    }
}
