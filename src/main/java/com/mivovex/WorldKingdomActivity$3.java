package com.mivovex;

import org.json.JSONObject;

class WorldKingdomActivity$3 implements SupabaseGameApi.Callback {
    final WorldKingdomActivity activity;

    public WorldKingdomActivity$3(WorldKingdomActivity activity) {
        this.activity = activity;
    }

    @Override public void ok(final JSONObject response) {
        // After success, notifies the army, map and rally listeners, then reloads status.
        activity.runOnUiThread(() -> { SmartSync.emit("army", "map", "rally"); WorldKingdomActivity.reloadStatus(activity); });
    }

    @Override public void fail(final String message) {
        activity.runOnUiThread(() -> RoyalDialog.problem(activity, RoyalDialog.friendlyProblem(message)));
    }
}
