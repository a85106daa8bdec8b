/*
 * Runs one of eight argument-free actions on the world PvP activity, selected by the kind fixed at
 * construction. These include silent map reloads, loading at creation, showing reports, forcing
 * the map direction and hiding the status view.
 */
package com.mivovex;

public final class WorldPvpRunnable implements Runnable {
    public final int kind;
    public final WorldPvpActivity activity;

    public WorldPvpRunnable(WorldPvpActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: WorldPvpActivity.reloadMapSilently(activity); break;
            case 1: WorldPvpActivity.reloadMapAfterFound(activity); break;
            case 2: WorldPvpActivity.onCreateLoad(activity); break;
            case 3: WorldPvpActivity.showReportsNow(activity); break;
            case 4: WorldPvpActivity.forceMapDirectionNow(activity); break;
            case 5: WorldPvpActivity.reloadMapFromHandler(activity); break;
            case 6: WorldPvpActivity.hideStatusView(activity); break;
            // Kind 7 and any value outside 0 to 6 refresh the scout conditions.
            default: WorldPvpActivity.refreshScoutConditions(activity); break;
        }
    }
}
