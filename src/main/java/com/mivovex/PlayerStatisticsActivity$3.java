package com.mivovex;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback of the ranking page 0 lookup that resolves an alliance id from its name.
 */
class PlayerStatisticsActivity$3 implements SupabaseGameApi.Callback {
    final PlayerStatisticsActivity this$0;
    final String val$allianceName;

    public PlayerStatisticsActivity$3(PlayerStatisticsActivity activity, String allianceName) {
        this.this$0 = activity;
        this.val$allianceName = allianceName;
    }

    public static void showLookupResult(PlayerStatisticsActivity$3 callback, JSONObject reply, String allianceName) {
        PlayerStatisticsActivity activity = callback.this$0;
        JSONArray players = reply.optJSONArray("players");
        if (players != null) {
            for (int i = 0; i < players.length(); i++) {
                JSONObject item = players.optJSONObject(i);
                // Finds a player in the same alliance whose record carries an id.
                // requestAlliance then takes the confirm path instead of coming back here.
                if (item != null && allianceName.equals(PlayerStatisticsActivity.allianceName(item)) && !PlayerStatisticsActivity.allianceId(item).isEmpty()) {
                    PlayerStatisticsActivity.requestAlliance(activity, item);
                    return;
                }
            }
        }
        PlayerStatisticsActivity.getStatus(activity).setText("التحالف ظاهر لكن معرّفه غير متاح — حدّث الإحصائيات وحاول ثانية");
    }

    public static void showLookupFailure(PlayerStatisticsActivity$3 callback) {
        PlayerStatisticsActivity.getStatus(callback.this$0).setText("تعذر تحديد التحالف");
    }

    @Override
    public void ok(JSONObject reply) {
        this.this$0.runOnUiThread(new ActionRunnable2(19, this, reply, this.val$allianceName));
    }

    @Override
    public void fail(String m) {
        this.this$0.runOnUiThread(new IndexedRunnable(26, this));
    }
}
