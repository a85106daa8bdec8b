/*
 * Prefixes player names in a PlayerStatisticsActivity table with banner symbols fetched from the
 * player directory endpoint. attach starts one self-rescheduling loop per activity on its decor
 * view, first after 450 ms and then every 1200 ms. Each tick reads the activity's private rows
 * list by reflection, builds a fingerprint from the row uids, and sends a request only when the
 * fingerprint changed. The callback posts the reply's "players" object to the UI thread, and a
 * failure clears the fingerprint so the next tick sends again. applyBannerSymbols writes the
 * banner fields into each row's JSON and rewrites the matching name label.
 */
package com.mivovex;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * UI enhancer for PlayerStatisticsActivity.
 * It periodically fetches banner data for the listed players from the directory-extra endpoint
 * and prefixes each player's name with its banner symbol.
 */
public final class StatisticsBannerEnhancer {
    /**
     * Last uid fingerprint requested per activity; an equal fingerprint on a later tick suppresses
     * the request, and weak keys let entries go once an activity is collected.
     */
    private static final WeakHashMap<Activity, String> LAST = new WeakHashMap<>();
    /**
     * Marks activities whose refresh loop is running, so attach cannot start a second loop for the
     * same activity.
     */
    private static final WeakHashMap<Activity, Runnable> LOOPS = new WeakHashMap<>();

    private StatisticsBannerEnhancer() {}

    /**
     * Row i of the rows list is matched to child i + 1 of the private table, and extra is keyed by
     * uid; any reflection, cast or view error is swallowed and leaves the remaining rows
     * untouched.
     */
    private static void applyBannerSymbols(final Activity a, ArrayList rows, JSONObject extra) {
        if (extra == null) return;
        try {
            Field f = PlayerStatisticsActivity.class.getDeclaredField("table");
            f.setAccessible(true);
            Object tbl = f.get(a);
            // Nothing is changed, not even the row JSON, when the field is not a LinearLayout.
            if (!(tbl instanceof LinearLayout)) return;
            LinearLayout table = (LinearLayout) tbl;
            for (int i=0; i<rows.size(); i++) {
                JSONObject p = (JSONObject) rows.get(i);
                // A row without a uid looks up the empty key; rows with no entry in extra keep
                // their current label.
                JSONObject e = extra.optJSONObject(p.optString("uid", ""));
                if (e == null) continue;
                // An entry without a bannerSymbol still gets the default symbol, and its colour
                // falls back to a fixed hex value.
                String sym = e.optString("bannerSymbol", "👑");
                try { p.put("bannerSymbol", sym); p.put("bannerColor", e.optString("bannerColor", "#D4AF37")); } catch (Exception ignore) {}
                int childIndex = i + 1; // row 0 is the header
                // If the table has fewer children than rows, the row JSON is still updated but no
                // label is rewritten.
                if (childIndex < table.getChildCount()) {
                    View rowView = table.getChildAt(childIndex);
                    if (rowView instanceof LinearLayout) {
                        LinearLayout row = (LinearLayout) rowView;
                        // The name label is the second child of the player cell, the row's second
                        // child.
                        View cell = row.getChildCount() >= 2 ? row.getChildAt(1) : null;
                        // When the second child is a layout with at least two children, its second
                        // child is taken; otherwise the second child itself is used if it is a
                        // TextView.
                        if (cell instanceof LinearLayout && ((LinearLayout) cell).getChildCount() >= 2) cell = ((LinearLayout) cell).getChildAt(1);
                        if (cell instanceof TextView) {
                            TextView name = (TextView) cell;
                            // The text is rebuilt from the row's name each time, so repeated
                            // applies do not stack symbols; a row with symbol S and name N shows
                            // "S  N", and a missing name uses a fixed fallback.
                            name.setText(sym + "  " + p.optString("name", "ملك مجهول"));
                            name.setMaxLines(1);
                            name.setTextSize(11.5f);
                            name.setTypeface(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD);
                        }
                    }
                }
            }
        } catch (Throwable ignore) {}
    }

    public static void attach(final Activity a) {
        // Finishing activities and any other activity class are ignored.
        if (!(a instanceof PlayerStatisticsActivity) || a.isFinishing()) return;
        synchronized (LOOPS) {
            if (LOOPS.containsKey(a)) return;
            Runnable loop = new Runnable() {
                public void run() {
                    // Once the activity is finishing or destroyed, both map entries are dropped
                    // and the loop is not posted again.
                    if (a.isFinishing() || a.isDestroyed()) {
                        synchronized (LOOPS) { LOOPS.remove(a); LAST.remove(a); }
                        return;
                    }
                    refreshActivity(a);
                    // The loop keeps itself alive by reposting, so the interval between ticks is
                    // 1200 ms plus the tick's own run time.
                    a.getWindow().getDecorView().postDelayed(this, 1200L);
                }
            };
            LOOPS.put(a, loop);
            a.getWindow().getDecorView().postDelayed(loop, 450L);
        }
    }

    /**
     * Reads the rows by reflection and sends their uids once per distinct set; an empty or
     * non-list field sends nothing, and any error is swallowed.
     */
    private static void refreshRows(final Activity a) {
        try {
            Field f = PlayerStatisticsActivity.class.getDeclaredField("rows");
            f.setAccessible(true);
            Object rv = f.get(a);
            if (!(rv instanceof ArrayList)) return;
            final ArrayList rows = (ArrayList) rv;
            if (rows.isEmpty()) return;
            final JSONArray uids = new JSONArray();
            StringBuilder key = new StringBuilder();
            for (Object o : rows) {
                JSONObject p = (JSONObject) o;
                String uid = p.optString("uid", "");
                // Rows without a uid are left out; uids a and b give the fingerprint "a|b|", so a
                // change in order also counts as a change.
                if (!uid.isEmpty()) { uids.put(uid); key.append(uid).append('|'); }
            }
            String fp = key.toString();
            synchronized (LAST) {
                // The fingerprint is stored before the request is sent, so ticks that run while it
                // is in flight do not send it again.
                if (fp.equals(LAST.get(a))) return;
                LAST.put(a, fp);
            }
            JSONObject body = new JSONObject();
            body.put("uids", uids);
            // call adds the server, season and village fields to the body before posting it.
            SupabaseGameApi.call(BackendConfig.PLAYER_DIRECTORY_URL, body, new DirectoryExtraCallback(a, rows));
        } catch (Throwable ignore) {}
    }

    public static void applyBanners(final Activity a, ArrayList rows, JSONObject extra) { applyBannerSymbols(a, rows, extra); }
    public static void refreshActivity(final Activity a) { refreshRows(a); }
    /**
     * Clearing the fingerprint makes the next tick request again even if the rows are unchanged.
     */
    static void forgetFingerprint(Activity a) { synchronized (LAST) { LAST.remove(a); } }

    /**
     * Callback of the directory-extra request in refreshRows. A failure clears the stored fingerprint
     * so the next tick retries.
     */
    static final class DirectoryExtraCallback implements SupabaseGameApi.Callback {
        final Activity activity;
        final ArrayList rows;

        DirectoryExtraCallback(Activity a, ArrayList rows) {
            this.activity = a;
            this.rows = rows;
        }

        static void applyResult(Activity a, ArrayList rows, JSONObject extra) {
            StatisticsBannerEnhancer.applyBanners(a, rows, extra);
        }

        @Override
        public void ok(final JSONObject data) {
            // The reply is handed to the UI thread because the name labels are views that are
            // changed there.
            activity.runOnUiThread(new ActionRunnable2(20, activity, rows, data.optJSONObject("players")));
        }

        @Override
        public void fail(String msg) {
            // Only the fingerprint is reset; the loop keeps running and retries on its next tick.
            StatisticsBannerEnhancer.forgetFingerprint(activity);
        }
    }
}
