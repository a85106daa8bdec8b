// Stand-in for a voice SDK room-scoped object holding its current job in h_2.
package io.livekit.android.room;

public class a_2 {
    public Object h_2;
}
