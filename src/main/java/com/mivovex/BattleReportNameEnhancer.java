/*
 * Fills in names in battle reports shown by PrivateInboxActivity or ReportsActivity, then redraws
 * them. attach() posts one polling Runnable per activity on its decor view. The Runnable reads the
 * activity's report JSON by reflection until it has a "battles" array. It then calls
 * BattleReportUi.enrichNames. When that finishes, it marks the JSON resolved and invokes the
 * activity's render method by reflection. The flags "_namesResolving" and "_namesResolved" live in
 * the report JSON itself, so they stop repeated enrichment.
 */
package com.mivovex;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** يستكمل الأسماء في تقارير المعارك ضمن PrivateInboxActivity و ReportsActivity ثم يعيد عرضها. */
public final class BattleReportNameEnhancer {
    /**
     * Holds at most one pending run per activity, and attach() ignores an activity already
     * present.
     */
    private static final WeakHashMap<Activity, Runnable> RUNS = new WeakHashMap<>();
    private BattleReportNameEnhancer() {}

    /**
     * Returns the activity's live report object, not a copy, so changes made to it are seen by the
     * activity.
     */
    public static JSONObject getReportJson(Activity a) { return envelope(a); }

    public static void attach(final Activity activity) {
        if (activity == null || !(activity instanceof PrivateInboxActivity || activity instanceof ReportsActivity)) return;
        synchronized (RUNS) {
            if (RUNS.containsKey(activity)) return;
            final Runnable run = new Runnable() {
                int tries = 0;
                public void run() {
                    if (activity.isFinishing() || activity.isDestroyed()) { remove(activity); return; }
                    JSONObject env = envelope(activity);
                    JSONArray battles = env == null ? null : env.optJSONArray("battles");
                    if (env != null && battles != null) {
                        // An empty list or a report that is already resolved needs no enrichment.
                        if (battles.length() == 0 || env.optBoolean("_namesResolved", false)) { remove(activity); return; }
                        if (env.optBoolean("_namesResolving", false)) {
                            // Polling gives up after 18 reposts, which is about 0.45 s plus 18 ×
                            // 0.35 s, or 6.75 s in all.
                            if (tries++ < 18) activity.getWindow().getDecorView().postDelayed(this, 350); else remove(activity);
                            return;
                        }
                        // The flag is set before the asynchronous call so that another run on the
                        // same JSON waits instead of enriching twice.
                        try { env.put("_namesResolving", true); } catch (Exception ignored) {}
                        BattleReportUi.enrichNames(activity, env, new NamesResolvedTask(activity, env));
                    } else if (tries++ < 18) activity.getWindow().getDecorView().postDelayed(this, 350); else remove(activity);
                }
            };
            RUNS.put(activity, run);
            activity.getWindow().getDecorView().postDelayed(run, 450);
        }
    }

    /**
     * Only drops the map entry. A run that is already posted still runs its own checks.
     */
    public static void detach(Activity a) { remove(a); }
    public static void refresh(Activity a) { rerender(a); }

    private static JSONObject envelope(Activity a) {
        try {
            // Reads the field "reportData" on PrivateInboxActivity or "data" on ReportsActivity.
            // It returns null when the field is missing, is not a JSONObject, or cannot be read.
            Field f = (a instanceof PrivateInboxActivity ? PrivateInboxActivity.class : ReportsActivity.class)
                    .getDeclaredField(a instanceof PrivateInboxActivity ? "reportData" : "data");
            f.setAccessible(true);
            Object o = f.get(a);
            return o instanceof JSONObject ? (JSONObject) o : null;
        } catch (Throwable ignored) { return null; }
    }
    private static void remove(Activity a) { synchronized (RUNS) { RUNS.remove(a); } }
    private static void rerender(Activity a) {
        if (a == null || a.isFinishing()) return;
        try {
            Method m = (a instanceof PrivateInboxActivity ? PrivateInboxActivity.class : ReportsActivity.class)
                    .getDeclaredMethod(a instanceof PrivateInboxActivity ? "renderSection" : "render");
            m.setAccessible(true);
            m.invoke(a);
        } catch (Throwable ignored) {}
    }

    /** Runs once the names are filled in: marks the report JSON resolved, redraws and detaches. */
    static final class NamesResolvedTask implements Runnable {
        final Activity activity;
        final JSONObject env;

        NamesResolvedTask(Activity activity, JSONObject env) {
            this.activity = activity;
            this.env = env;
        }

        static void markResolved(Activity activity, JSONObject env) {
            try { env.put("_namesResolving", false); env.put("_namesResolved", true); } catch (Exception ignored) {}
            BattleReportNameEnhancer.refresh(activity); BattleReportNameEnhancer.detach(activity);
        }

        @Override public void run() { markResolved(activity, env); }
    }
}
