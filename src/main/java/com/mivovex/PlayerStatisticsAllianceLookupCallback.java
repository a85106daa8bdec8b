/*
 * Resolves an alliance name into an alliance to open. ok passes the reply and the name to the UI
 * thread, where showLookupResult scans the reply's "players" array in order. The first row whose
 * alliance name equals the sent name and whose alliance id is non-empty is handed to
 * requestAlliance. A missing array, no qualifying row, or a failed call each end with a status
 * message instead.
 */
package com.mivovex;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback of the ranking page 0 lookup that resolves an alliance id from its name.
 */
class PlayerStatisticsAllianceLookupCallback implements SupabaseGameApi.Callback {
    final PlayerStatisticsActivity activity;
    final String allianceName;

    public PlayerStatisticsAllianceLookupCallback(PlayerStatisticsActivity activity, String allianceName) {
        this.activity = activity;
        this.allianceName = allianceName;
    }

    public static void showLookupResult(PlayerStatisticsAllianceLookupCallback callback, JSONObject reply, String allianceName) {
        PlayerStatisticsActivity activity = callback.activity;
        JSONArray players = reply.optJSONArray("players");
        if (players != null) {
            for (int i = 0; i < players.length(); i++) {
                JSONObject item = players.optJSONObject(i);
                // A row with a matching name but an empty id is skipped, so a later matching row
                // that has an id can still be used.
                if (item != null && allianceName.equals(PlayerStatisticsActivity.allianceName(item)) && !PlayerStatisticsActivity.allianceId(item).isEmpty()) {
                    PlayerStatisticsActivity.requestAlliance(activity, item);
                    return;
                }
            }
        }
        // Reached only when no row qualified, which includes a reply with no "players" array.
        PlayerStatisticsActivity.getStatus(activity).setText("التحالف ظاهر لكن معرّفه غير متاح — حدّث الإحصائيات وحاول ثانية");
    }

    public static void showLookupFailure(PlayerStatisticsAllianceLookupCallback callback) {
        PlayerStatisticsActivity.getStatus(callback.activity).setText("تعذر تحديد التحالف");
    }

    @Override
    public void ok(JSONObject reply) {
        this.activity.runOnUiThread(new ActionRunnable2(19, this, reply, this.allianceName));
    }

    @Override
    public void fail(String m) {
        this.activity.runOnUiThread(new IndexedRunnable(26, this));
    }
}
