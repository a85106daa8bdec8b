package com.mivovex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Handles the "upgrade" reply when an upgrade is started without the dialog.
 */
class TimedUpgradePopup$4 implements SupabaseGameApi.Callback {
    final Activity activity;
    final SharedPreferences prefs;
    final String key;
    final String title;
    final TimedUpgradePopup.Listener listener;
    final int lv;

    public TimedUpgradePopup$4(Activity activity, SharedPreferences prefs, String key, String title, TimedUpgradePopup.Listener listener, int lv) {
        this.activity = activity;
        this.prefs = prefs;
        this.key = key;
        this.title = title;
        this.listener = listener;
        this.lv = lv;
    }

    @Override public void ok(JSONObject data) {
        activity.runOnUiThread(new TimedUpgradeRunnable(data, activity, prefs, key, title, listener, lv));
    }

    @Override public void fail(String error) {
        activity.runOnUiThread(new ActivityMessageRunnable(activity, error, 0));
    }

    public static void onStarted(JSONObject data, Activity activity, SharedPreferences prefs, String key, String title, TimedUpgradePopup.Listener listener, int lv) {
        if (data.has("error")) {
            RoyalDialog.problem(activity, "تعذر بدء الترقية", RoyalDialog.friendlyProblem(data.optString("error", "تعذرت الترقية")));
            return;
        }
        long serverDurationSec = data.optLong("durationSec", data.optLong("durationSeconds", 0L));
        JSONObject job = data.optJSONObject("job");
        // Looks for the end time under "finish_at", then "ends_at", then "endsAt". A missing job
        // gives an empty string.
        String finishRaw = job == null ? "" : job.optString("finish_at", job.optString("ends_at", job.optString("endsAt", "")));
        long finish = TimedUpgradePopup.parseFinishTime(finishRaw);
        long now = GameTime.now(activity);
        // Same rule as the dialog path: a past or missing finish with a positive duration becomes
        // now plus the duration, at least 1 s. Otherwise the parsed value is stored.
        long targetFinish = (finish <= now && serverDurationSec > 0L)
                ? now + Math.max(1L, serverDurationSec) * 1000L
                : finish;
        prefs.edit().putLong(TimedUpgradePopup.upgradeEndKey(key), targetFinish).apply();
        GameToast.makeText(activity, "بدأت ترقية " + title, Toast.LENGTH_SHORT).show();
        // Listener gets the pre-upgrade level; completion comes later from the server.
        if (listener != null) listener.onChanged(lv);
    }

    public static void showFailure(Activity activity, String message) {
        RoyalDialog.problem(activity, "تعذر بدء الترقية", RoyalDialog.friendlyProblem(message));
    }
}
