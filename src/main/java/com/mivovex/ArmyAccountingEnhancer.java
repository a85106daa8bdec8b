/*
 * Adds an accounting line to ArmyActivity: for each unit and overall, the troops at home, away
 * and in training against the total army. attach() builds one label per activity and posts its
 * binding; the label then refreshes itself from the army snapshot every 15 s while it is shown.
 * Each resume asks for a refresh, which is dropped while one is already due, so one chain runs.
 */
package com.mivovex;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.WeakHashMap;

import org.json.JSONObject;

/** يضيف إلى صفحة الجيش سطر حساب القوات: داخل المملكة + خارجها + قيد التدريب = الإجمالي. */
public final class ArmyAccountingEnhancer {
    private static final WeakHashMap<Activity, TextView> LABELS = new WeakHashMap<>();
    // Uptime at which the label's next refresh is due; touched only on the UI thread.
    private static final WeakHashMap<TextView, Long> NEXT = new WeakHashMap<>();
    static final String[] UNITS = {"infantry", "archers", "cavalry", "artilleryCannons"};
    static final String[] NAMES = {"المشاة", "الرماة", "الفرسان", "الوحدة الثقيلة"};
    static final String PLACEHOLDER = "حساب الجيش: جارٍ المزامنة مع السيرفر…";
    static final long REFRESH_MS = 15000L;
    private ArmyAccountingEnhancer() {}

    public static void attach(Activity activity) {
        if (!(activity instanceof ArmyActivity) || activity.isFinishing()) return;
        TextView label;
        synchronized (LABELS) {
            // The label holds its activity, so entries of destroyed activities are dropped here.
            for (Iterator<Activity> it = LABELS.keySet().iterator(); it.hasNext(); ) {
                Activity old = it.next();
                if (old != null && old.isDestroyed()) it.remove();
            }
            label = LABELS.get(activity);
            if (label != null) {
                // Already attached: a resume only asks for a fresh summary.
                label.post(new ArmyAccountingRunnable(label, 0));
                return;
            }
            label = new TextView(activity);
            LABELS.put(activity, label);
        }
        label.setText(PLACEHOLDER);
        label.setTextSize(12);
        label.setTextColor(0xffffe5a0);
        label.setGravity(Gravity.CENTER);
        int pad = dp(activity, 6);
        label.setPadding(pad, pad, pad, pad);
        label.setBackground(WarTheme.panelSoft(activity));
        activity.getWindow().getDecorView().post(new DispatchRunnable(activity, 19, label));
    }

    public static final class LabelUpdater {
        private LabelUpdater() {}

        /** Puts the label above the unit list of the army screen, then loads the first summary. */
        public static void bindLabel(Activity activity, TextView label) {
            if (activity.isFinishing() || label.getParent() != null) return;
            ViewGroup page = null; int index = 0;
            try {
                Field f = ArmyActivity.class.getDeclaredField("list");
                f.setAccessible(true);
                Object list = f.get(activity);
                if (list instanceof LinearLayout && ((LinearLayout) list).getParent() instanceof ScrollView) {
                    ScrollView scroll = (ScrollView) ((LinearLayout) list).getParent();
                    if (scroll.getParent() instanceof ViewGroup) { page = (ViewGroup) scroll.getParent(); index = page.indexOfChild(scroll); }
                }
            } catch (Throwable ignored) {}
            if (page == null) return;
            page.addView(label, index, new LinearLayout.LayoutParams(-1, -2));
            updateLabel(label);
        }

        /**
         * Requests the army snapshot; the reply is written by SnapshotCallback. A refresh
         * that comes before the one already due is dropped, and a hidden label stops the chain
         * until the next resume.
         */
        public static void updateLabel(TextView label) {
            if (!(label.getContext() instanceof Activity)) return;
            Activity activity = (Activity) label.getContext();
            long now = SystemClock.uptimeMillis();
            Long due = NEXT.get(label);
            if (due != null && now < due - 1000L) return;
            if (activity.isFinishing() || label.getParent() == null || label.getWindowVisibility() != View.VISIBLE) { NEXT.remove(label); return; }
            NEXT.put(label, now + REFRESH_MS);
            try {
                JSONObject p = new JSONObject();
                p.put("action", "snapshot");
                SupabaseGameApi.call(BackendConfig.GAME_ARMY_URL, p, new SnapshotCallback(activity, label));
            } catch (Exception e) {
                label.setText(PLACEHOLDER);
                NEXT.remove(label);
            }
        }

        /** Puts the placeholder back and tries again after the refresh interval. */
        public static void resetLabel(TextView label) {
            label.setText(PLACEHOLDER);
            scheduleNext(label);
        }
    }

    static void scheduleNext(TextView label) {
        NEXT.put(label, SystemClock.uptimeMillis() + REFRESH_MS);
        label.postDelayed(new ArmyAccountingRunnable(label, 0), REFRESH_MS);
    }

    static int dp(Activity a, float v) { return Math.max(1, (int) (v * a.getResources().getDisplayMetrics().density + .5f)); }

    /**
     * Callback of the accounting label's army snapshot.
     */
    static class SnapshotCallback implements SupabaseGameApi.Callback {
        final Activity activity;
        final TextView label;

        public SnapshotCallback(Activity activity, TextView label) {
            this.activity = activity;
            this.label = label;
        }

        @Override public void ok(JSONObject data) {
            activity.runOnUiThread(new ActionRunnable2(10, activity, label, data));
        }

        @Override public void fail(String message) {
            label.post(new ArmyAccountingRunnable(label, 1));
        }

        /**
         * Writes one line per unit (home + away + training = total) and the overall sums. Negative or
         * missing counts read as 0; without a home section the home count is the army total less the
         * troops away.
         */
        public static void showSummary(Activity activity, JSONObject data, TextView label) {
            if (activity.isFinishing()) return;
            JSONObject state = data.optJSONObject("state"), summary = data.optJSONObject("summary");
            JSONObject armies = state == null ? null : state.optJSONObject("armies");
            JSONObject home = summary == null ? null : summary.optJSONObject("home");
            JSONObject away = summary == null ? null : summary.optJSONObject("away");
            JSONObject training = summary == null ? null : summary.optJSONObject("training");
            long th = 0, ta = 0, tt = 0;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ArmyAccountingEnhancer.UNITS.length; i++) {
                String k = ArmyAccountingEnhancer.UNITS[i];
                long total = armies == null ? 0 : Math.max(0, armies.optLong(k, 0));
                long a = away == null ? 0 : Math.max(0, away.optLong(k, 0));
                long h = home == null ? Math.max(0, total - a) : Math.max(0, home.optLong(k, 0));
                long t = training == null ? 0 : Math.max(0, training.optLong(k, 0));
                th += h; ta += a; tt += t;
                sb.append(ArmyAccountingEnhancer.NAMES[i]).append(": ").append(h).append(" + ").append(a).append(" + ").append(t).append(" = ").append(h + a + t).append('\n');
            }
            sb.append("المجموع: داخل ").append(th).append(" • خارج ").append(ta).append(" • تدريب ").append(tt).append(" = ").append(th + ta + tt);
            label.setText(sb.toString());
            ArmyAccountingEnhancer.scheduleNext(label);
        }
    }
}
