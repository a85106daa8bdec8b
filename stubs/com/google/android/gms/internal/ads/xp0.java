// Stand-in for an R8-merged wrapper the voice SDK's DI builds around a room object.
package com.google.android.gms.internal.ads;

import io.livekit.android.room.a_2;

public final class xp0 {
    public final a_2 a;

    public xp0(a_2 source) {
        this.a = source;
    }
}
