package com.mivovex;

import android.app.Activity;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Handles the "upgrade_with_gold" reply, processed on the UI thread.
 */
class TimedUpgradePopup$3 implements SupabaseGameApi.Callback {
    final Activity activity;
    final TimedUpgradePopup.ErrorListener listener;
    final String key;
    final SharedPreferences preferences;
    final int before;
    final Runnable done;

    public TimedUpgradePopup$3(Activity activity,
                        TimedUpgradePopup.ErrorListener listener,
                        String key,
                        SharedPreferences preferences,
                        int before,
                        Runnable done) {
        this.activity = activity;
        this.listener = listener;
        this.key = key;
        this.preferences = preferences;
        this.before = before;
        this.done = done;
    }

    @Override public void ok(JSONObject data) {
        activity.runOnUiThread(new TimedUpgradeRunnable(data, listener, key, activity, preferences, before, done));
    }

    @Override public void fail(String error) {
        activity.runOnUiThread(new ActivityActionTask(listener, 6, error));
    }

    /**
     * If the reply lists this building, its level must exceed before; otherwise a snapshot is
     * requested and an error shown. If the building is not listed, a full snapshot is fetched and
     * TimedUpgradeTask checks the result.
     */
    public static void onVerifiedState(JSONObject data, TimedUpgradePopup.ErrorListener listener, String key, Activity activity, SharedPreferences preferences, int before, Runnable done) {
        if (data.has("error")) {
            listener.error(TimedUpgradePopup.arabicError(data.optString("error", "تعذر إنهاء الترقية")));
            return;
        }
        JSONObject state = data.optJSONObject("state");
        JSONObject buildings = state == null ? null : state.optJSONObject("buildings");
        if (buildings != null && buildings.has(key)) {
            // A missing or non-numeric entry falls back to before, which counts as not confirmed.
            int newLv = Math.max(0, buildings.optInt(key, before));
            if (newLv <= before) {
                TimedUpgradePopup.syncServer(activity, null);
                listener.error("لم يؤكد السيرفر اكتمال الترقية");
                return;
            }
            // Level and end time are changed in one edit.
            SharedPreferences.Editor editor = preferences.edit().putInt(key, newLv).remove(TimedUpgradePopup.upgradeEndKey(key));
            if (state.has("gold")) editor.putLong("gold", Math.max(0L, state.optLong("gold", 0L)));
            editor.apply();
            done.run();
            return;
        }
        TimedUpgradePopup.syncServer(activity, new TimedUpgradeTask(preferences, key, before, done, listener));
    }

    public static void completeIfLevelReached(SharedPreferences preferences, String key, int before, Runnable done, TimedUpgradePopup.ErrorListener listener) {
        // An absent level reads as 1, so with before 0 and no stored level this still counts as
        // reached.
        if (preferences.getInt(key, 1) > before) {
            preferences.edit().remove(TimedUpgradePopup.upgradeEndKey(key)).apply();
            done.run();
            return;
        }
        listener.error("تعذر تأكيد مستوى المبنى من السيرفر — حاول مرة أخرى");
    }

    public static void reportError(TimedUpgradePopup.ErrorListener listener, String error) {
        listener.error(TimedUpgradePopup.arabicError(error));
    }
}
