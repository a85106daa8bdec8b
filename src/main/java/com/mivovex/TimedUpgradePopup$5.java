package com.mivovex;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for the shared snapshot request. Both outcomes release the waiters through
 * onSnapshotFinished.
 */
class TimedUpgradePopup$5 implements SupabaseGameApi.Callback {
    final Activity activity;

    public TimedUpgradePopup$5(Activity activity) {
        this.activity = activity;
    }

    @Override public void ok(JSONObject data) {
        activity.runOnUiThread(new ReportActionTask(activity, data, 2));
    }

    @Override public void fail(String error) {
        activity.runOnUiThread(new ServiceRunnable(0));
    }

    /**
     * Server state overwrites local values, and only keys listed in allKeys are read from
     * buildings. A lower server level is written too. A raised level clears that key's end time.
     */
    public static void applySnapshot(Activity activity, JSONObject data) {
        try {
            SharedPreferences prefs = activity.getSharedPreferences(ServerSession.localSaveKey(), Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            JSONObject state = data.optJSONObject("state");
            JSONObject buildings = state == null ? null : state.optJSONObject("buildings");
            String[] allKeys = new String[]{"b0","b1","b2","b3","b4","academyLevel","marketLevel","artilleryLevel","wheatLevel","woodLevel","stoneLevel","ironLevel"};
            HashSet<String> activeKeys = new HashSet<>();
            long now = GameTime.now(activity);
            if (buildings != null) {
                for (String key : allKeys) {
                    if (buildings.has(key)) {
                        int old = Math.max(0, prefs.getInt(key, 0));
                        int server = Math.max(0, buildings.optInt(key, old));
                        editor.putInt(key, server);
                        if (server > old) editor.remove(TimedUpgradePopup.upgradeEndKey(key));
                    }
                }
            }
            // Only building and resource upgrade jobs with a target key and a future finish are
            // recorded. Their target key may be outside allKeys.
            JSONArray jobs = data.optJSONArray("jobs");
            if (jobs != null) {
                for (int i = 0; i < jobs.length(); i++) {
                    JSONObject job = jobs.optJSONObject(i);
                    if (job == null) continue;
                    String kind = job.optString("kind", "");
                    if (!"building_upgrade".equals(kind) && !"resource_upgrade".equals(kind)) continue;
                    String key = job.optString("target_key", "");
                    long until = TimedUpgradePopup.parseFinishTime(job.optString("finish_at", ""));
                    if (!key.isEmpty() && until > now) {
                        activeKeys.add(key);
                        editor.putLong(TimedUpgradePopup.upgradeEndKey(key), until);
                    }
                }
            }
            // prefs still holds the values from before this edit. A past end time with no active
            // job is dropped; a future one with no job is kept.
            for (String key : allKeys) {
                long until = prefs.getLong(TimedUpgradePopup.upgradeEndKey(key), 0L);
                if (!activeKeys.contains(key) && until <= now && until > 0L) {
                    editor.remove(TimedUpgradePopup.upgradeEndKey(key));
                }
            }
            if (state != null) {
                if (state.has("gold")) editor.putLong("gold", Math.max(0L, state.optLong("gold", 0L)));
                if (state.has("food")) editor.putLong("food", Math.max(0L, state.optLong("food", 0L)));
                if (state.has("wood")) editor.putLong("wood", Math.max(0L, state.optLong("wood", 0L)));
                if (state.has("stone")) editor.putLong("stone", Math.max(0L, state.optLong("stone", 0L)));
                if (state.has("iron")) editor.putLong("iron", Math.max(0L, state.optLong("iron", 0L)));
            }
            if (data.has("resourceStorageCapacity")) editor.putLong("resourceStorageCapacity", Math.max(0L, data.optLong("resourceStorageCapacity", 0L)));
            editor.apply();
        } catch (Exception ignored) {
        }
        // Reached even after an exception above, which discards the unapplied edits. The debounce
        // window starts either way.
        TimedUpgradePopup.onSnapshotFinished(true);
    }

    public static void onSnapshotFailed() {
        TimedUpgradePopup.onSnapshotFinished(false);
    }
}
