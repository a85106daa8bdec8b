/*
 * Runnable that applies one of four PvP network results on the activity, chosen by mode: reports,
 * support, dispatch or gold scout. It passes the stored name, data and flag.
 */
package com.mivovex;

import org.json.JSONObject;

public final class WorldPvpTask implements Runnable {
    public final WorldPvpActivity activity;
    public final boolean flag;
    public final JSONObject data;
    public final String name;
    public final int mode;
    public WorldPvpTask(WorldPvpActivity activity, boolean flag, JSONObject data, String name, int mode) {
        this.activity = activity;
        this.flag = flag;
        this.data = data;
        this.name = name;
        this.mode = mode;
    }
    @Override public final void run() {
        switch (this.mode) {
            // Every handler takes name, data and flag in that order, the reverse of the
            // constructor's flag, data, name.
            case 0: WorldPvpActivity.applyReportsResult(this.activity, this.name, this.data, this.flag); break;
            case 1: WorldPvpActivity.applySupportResult(this.activity, this.name, this.data, this.flag); break;
            case 2: WorldPvpActivity.applyDispatchResult(this.activity, this.name, this.data, this.flag); break;
            default: WorldPvpActivity.applyGoldScoutResult(this.activity, this.name, this.data, this.flag); break;
        }
    }
}
