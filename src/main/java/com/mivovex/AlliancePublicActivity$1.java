package com.mivovex;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback of the ranking page 0 lookup that finds an alliance id from its name. A player of that
 * alliance whose record carries the id supplies it.
 */
class AlliancePublicActivity$1 implements SupabaseGameApi.Callback {
    final AlliancePublicActivity this$0;
    final String val$allianceName;

    public AlliancePublicActivity$1(AlliancePublicActivity activity, String allianceName) {
        this.this$0 = activity;
        this.val$allianceName = allianceName;
    }

    public static void runPosted(AlliancePublicActivity$1 callback) {
        AlliancePublicActivity.showLookupFailure(callback.this$0);
    }

    @Override
    public void ok(JSONObject reply) {
        JSONArray players = reply.optJSONArray("players");
        if (players != null) {
            for (int i = 0; i < players.length(); i++) {
                JSONObject item = players.optJSONObject(i);
                if (item == null || !val$allianceName.equals(PlayerStatisticsActivity.allianceName(item))) continue;
                String id = PlayerStatisticsActivity.allianceId(item);
                if (id.isEmpty()) continue;
                this.this$0.runOnUiThread(() -> AlliancePublicActivity.loadResolved(this.this$0, id));
                return;
            }
        }
        this.this$0.runOnUiThread(new IndexedRunnable(9, this));
    }

    @Override
    public void fail(String message) {
        this.this$0.runOnUiThread(new IndexedRunnable(9, this));
    }
}
