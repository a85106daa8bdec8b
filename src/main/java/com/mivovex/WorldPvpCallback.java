package com.mivovex;

import org.json.JSONObject;

public final class WorldPvpCallback implements GameExpansionManager.Callback {
    public final int mode;
    public final WorldPvpActivity activity;
    public final int first;
    public final int second;

    public WorldPvpCallback(WorldPvpActivity activity, int first, int second, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void done(JSONObject object, boolean ok, String message) {
        switch (mode) {
            case 0:
                // The handlers take first and second (the map's x and y) ahead of the activity, and
                // message before object and ok, which is not the order done() receives them in.
                WorldPvpActivity.onLeadDamageReportLoaded(first, second, activity, message, object, ok);
                return;
            // Mode 0 handles the reply to the expansion requirements; any other value the reply to founding a village.
            default:
                WorldPvpActivity.onAwakeClaimDone(first, second, activity, message, object, ok);
                return;
        }
    }
}
