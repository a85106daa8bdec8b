package com.google.android.gms.internal.ads;

public final class ll1 extends lm1 {
    public final ml1 A;
    public final mo0 B;

    public ll1(ml1 source, mo0 config) {
        this.A = source;
        this.B = config;
    }

    @Override
    public final mm1 I() {
        return this.A;
    }

    @Override
    public final dc1 i() {
        return this.A.A;
    }
}
