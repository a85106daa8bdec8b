package com.mivovex;

import android.widget.Toast;

import org.json.JSONObject;

/** Callback for mail_delete of the picked reports. */
class ReportsActivity$2 implements SupabaseGameApi.Callback {
    final ReportsActivity activity;

    ReportsActivity$2(ReportsActivity activity) { this.activity = activity; }

    static void runOkDelete(ReportsActivity$2 callback) { ReportsActivity a = callback.activity; a.selected.clear(); GameToast.makeText(a, "تم حذف التقارير من حسابك", Toast.LENGTH_SHORT).show(); a.load(); UnreadCounter.refreshNow(a, null); }

    static void runFailDelete(ReportsActivity$2 callback) { ReportsActivity a = callback.activity; a.deleteSelected.setEnabled(true); a.status.setText("تعذر حذف التقارير المحددة"); }

    @Override public void ok(JSONObject response) { activity.runOnUiThread(new ReportsTask(this, 0)); }

    @Override public void fail(String message) { activity.runOnUiThread(new ReportsTask(this, 1)); }
}
