package com.mivovex;

import android.app.Activity;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Callback of the accounting label's army snapshot.
 */
class ArmyAccountingEnhancer$1 implements SupabaseGameApi.Callback {
    final Activity activity;
    final TextView label;

    public ArmyAccountingEnhancer$1(Activity activity, TextView label) {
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
