// Stand-in for an R8-merged UMP Runnable over a consent action handler.
package com.google.android.gms.internal.consent_sdk;

public final class s_2 implements Runnable {
    public final Object a;
    public final int b;

    public s_2(Object handler, int kind) {
        this.a = handler;
        this.b = kind;
    }

    @Override
    public void run() {
    }
}
