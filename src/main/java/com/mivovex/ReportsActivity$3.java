package com.mivovex;

import org.json.JSONObject;

/**
 * Callback for mark_report_read. After the server confirms, the counter is refreshed and the list
 * is redrawn on the UI thread. On failure the counter is refreshed with no redraw.
 */
class ReportsActivity$3 implements SupabaseGameApi.Callback {
    final ReportsActivity activity;

    ReportsActivity$3(ReportsActivity activity) { this.activity = activity; }

    static void runOkRefresh(ReportsActivity$3 callback) { callback.activity.runOnUiThread(new MultiTaskRunnable(18, callback.activity)); }

    @Override public void ok(JSONObject response) { UnreadCounter.refreshNow(activity, new InboxCountCallback(this, 2)); }

    @Override public void fail(String message) { UnreadCounter.refreshNow(activity, null); }
}
