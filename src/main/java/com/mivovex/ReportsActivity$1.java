package com.mivovex;

import org.json.JSONObject;

/**
 * Callback for reports_all. A fresh load replaces the data and drops the selection, because the
 * old keys may no longer exist.
 */
class ReportsActivity$1 implements SupabaseGameApi.Callback {
    final ReportsActivity activity;

    ReportsActivity$1(ReportsActivity activity) { this.activity = activity; }

    static void runOkUpdate(ReportsActivity$1 callback, JSONObject response) { ReportsActivity a = callback.activity; a.data = response; a.selected.clear(); a.render(); }

    static void runFailUpdate(ReportsActivity$1 callback) { callback.activity.status.setText("تعذر تحميل التقارير — تحقق من الاتصال"); }

    @Override public void ok(final JSONObject response) { activity.runOnUiThread(new ActivityActionTask(this, 2, response)); }

    @Override public void fail(String message) { activity.runOnUiThread(new MultiTaskRunnable(2, this)); }
}
