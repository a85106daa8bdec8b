package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.Button;

import org.json.JSONObject;

/**
 * Handles the "upgrade" reply for the dialog's upgrade button. Both paths switch to the UI thread
 * before touching views.
 */
class TimedUpgradePopup$1 implements SupabaseGameApi.Callback {
    final Activity activity;
    final Button upgrade;
    final SharedPreferences prefs;
    final String levelKey;
    final TimedUpgradePopup.Listener listener;
    final int lv;
    final AlertDialog dialog;

    public TimedUpgradePopup$1(Activity activity, Button upgrade, SharedPreferences prefs, String levelKey, TimedUpgradePopup.Listener listener, int lv, AlertDialog dialog) {
        this.activity = activity;
        this.upgrade = upgrade;
        this.prefs = prefs;
        this.levelKey = levelKey;
        this.listener = listener;
        this.lv = lv;
        this.dialog = dialog;
    }

    public static void showFailure(Button upgrade, Activity activity, String message) {
        upgrade.setEnabled(true);
        upgrade.setText("ترقية");
        RoyalDialog.problem(activity, "تعذر بدء الترقية", RoyalDialog.friendlyProblem(message));
    }

    @Override public void ok(JSONObject data) {
        activity.runOnUiThread(() -> {
            // A reply carrying "error" is a refusal even though it reached ok, so the button is
            // restored.
            if (data.has("error")) {
                upgrade.setEnabled(true);
                upgrade.setText("ترقية");
                RoyalDialog.problem(activity, "تعذر بدء الترقية", RoyalDialog.friendlyProblem(data.optString("error", "تعذرت الترقية")));
                return;
            }
            long finish = TimedUpgradePopup.serverFinishTime(data);
            long serverDurationSec = data.optLong("durationSec", data.optLong("durationSeconds", 0L));
            long now = GameTime.now(activity);
            // A missing or past finish time is replaced by now plus the server duration, at least
            // 1 s. For example, durationSec 90 at now T stores T + 90000. With neither value, the
            // raw finish is stored, and 0 means no timer.
            long targetFinish = (finish <= now && serverDurationSec > 0L)
                    ? now + Math.max(1L, serverDurationSec) * 1000L
                    : finish;
            SharedPreferences.Editor editor = prefs.edit()
                    .putLong(TimedUpgradePopup.upgradeEndKey(levelKey), targetFinish);
            JSONObject state = data.optJSONObject("state");
            if (state != null) {
                // Only resources present in state are written, each clamped to 0 or more.
                if (state.has("food")) editor.putLong("food", Math.max(0L, state.optLong("food", 0L)));
                if (state.has("wood")) editor.putLong("wood", Math.max(0L, state.optLong("wood", 0L)));
                if (state.has("stone")) editor.putLong("stone", Math.max(0L, state.optLong("stone", 0L)));
                if (state.has("iron")) editor.putLong("iron", Math.max(0L, state.optLong("iron", 0L)));
                if (state.has("gold")) editor.putLong("gold", Math.max(0L, state.optLong("gold", 0L)));
            }
            editor.apply();
            // Reports the level from before the request, since the level rises only once the
            // server confirms completion.
            if (listener != null) listener.onChanged(lv);
            dialog.dismiss();
        });
    }

    @Override public void fail(String error) {
        activity.runOnUiThread(new ActionRunnable2(upgrade, activity, error, 21, false));
    }
}
