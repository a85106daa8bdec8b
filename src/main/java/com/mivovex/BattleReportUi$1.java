package com.mivovex;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

/** Callback for the player-directory lookup of BattleReportUi.enrichNames. */
class BattleReportUi$1 implements SupabaseGameApi.Callback {
    final Activity activity;
    final JSONArray battles;
    final Runnable done;

    BattleReportUi$1(Activity activity, JSONArray battles, Runnable done) {
        this.activity = activity;
        this.battles = battles;
        this.done = done;
    }

    static void runOkCallback(Runnable done) { if (done != null) done.run(); }

    static void runFailCallback(Runnable done) { if (done != null) done.run(); }

    @Override public void ok(JSONObject response) {
        JSONObject players = response == null ? null : response.optJSONObject("players");
        if (players != null) {
            // Names are written into the same battle objects held by the payload. The
            // caller sees them once done runs.
            for (int i = 0; i < battles.length(); i++) {
                JSONObject battle = battles.optJSONObject(i);
                if (battle == null) continue;
                // The resolved name goes under "attackerName"/"defenderName", the
                // first keys attackerName() and defenderName() read, so it takes
                // priority over older fields.
                BattleReportUi.applyResolvedName(battle, players, "attacker_uid", "attackerName");
                BattleReportUi.applyResolvedName(battle, players, "defender_uid", "defenderName");
            }
        }
        activity.runOnUiThread(new BattleReportTask(0, done));
    }

    @Override public void fail(String message) {
        activity.runOnUiThread(new BattleReportTask(1, done));
    }
}
