/*
 * Defers applying a JSON payload to an activity. Depending on mode, the payload updates battle
 * report names, shows a broadcast, applies an upgrade snapshot or fills the village list.
 */
package com.mivovex;

import android.app.Activity;

import org.json.JSONObject;

public final class ReportActionTask implements Runnable {
    public final int mode;
    public final Activity activity;
    public final JSONObject payload;

    /**
     * The two constructors differ only in parameter order and set the same fields, so either order
     * builds the same task.
     */
    public ReportActionTask(JSONObject payload, Activity activity, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.activity = activity;
    }

    public ReportActionTask(Activity activity, JSONObject payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Mode 0 marks names resolved, 1 shows a broadcast and 2 applies a snapshot; any other
        // value treats the payload as a successful village list result.
        switch (mode) {
            case 0:
                BattleReportNameEnhancer.NamesResolvedTask.markResolved(activity, payload);
                return;
            case 1:
                BroadcastPollCallback.showFromResponse(activity, payload);
                return;
            case 2:
                TimedUpgradePopup.SnapshotCallback.applySnapshot(activity, payload);
                return;
            default:
                VillageSwitcher.VillageListCallback.onOk(activity, payload);
                return;
        }
    }
}
