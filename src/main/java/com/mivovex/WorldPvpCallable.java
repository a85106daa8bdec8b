/*
 * Callable that returns one of four server-side troop counts from the PvP activity, chosen by
 * mode: all units, archers, cavalry or artillery. The call happens in whatever thread invokes it.
 */
package com.mivovex;

import java.util.concurrent.Callable;

public final class WorldPvpCallable implements Callable {
    public final WorldPvpActivity activity;
    public final int mode;
    public WorldPvpCallable(WorldPvpActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }
    @Override public final Object call() {
        switch (this.mode) {
            case 0: return WorldPvpActivity.getServerUnitCount(this.activity);
            case 1: return WorldPvpActivity.getServerArcherCount(this.activity);
            case 2: return WorldPvpActivity.getServerCavalryCount(this.activity);
            // Any mode above 2 or below 0 returns the artillery count.
            default: return WorldPvpActivity.getServerArtilleryCount(this.activity);
        }
    }
}
