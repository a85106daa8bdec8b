// Stand-in for UMP's internal action executor holder (R8-renamed); a runs the actions.
package com.google.android.gms.internal.consent_sdk;

import java.util.concurrent.Executor;

public class s0_2 {
    public final Executor a;

    public s0_2(Executor executor) {
        this.a = executor;
    }
}
