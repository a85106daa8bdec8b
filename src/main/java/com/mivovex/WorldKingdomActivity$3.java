package com.mivovex;

import org.json.JSONObject;

class WorldKingdomActivity$3 implements SupabaseGameApi.Callback {
    final WorldKingdomActivity activity;

    public WorldKingdomActivity$3(WorldKingdomActivity activity) {
        this.activity = activity;
    }

    @Override public void ok(final JSONObject response) {
        activity.runOnUiThread(new MultiTaskRunnable(7, this));
    }

    @Override public void fail(final String message) {
        activity.runOnUiThread(new ActivityActionTask(this, 9, message));
    }

    static void reportOk(WorldKingdomActivity$3 callback) {
        // After success, notifies the army, map and rally listeners, then reloads status.
        SmartSync.emit("army", "map", "rally"); WorldKingdomActivity.reloadStatus(callback.activity);
    }

    static void reportFailure(WorldKingdomActivity$3 callback, String message) {
        RoyalDialog.problem(callback.activity, RoyalDialog.friendlyProblem(message));
    }
}
