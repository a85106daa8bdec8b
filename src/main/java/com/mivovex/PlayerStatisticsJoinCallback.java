/*
 * Reports the result of a join request sent from the rankings. ok and fail post their work to the
 * UI thread rather than touching the status view from the reply thread. Success only writes a
 * status line; failure clears that line and shows the readable form of the server message in a
 * dialog.
 */
package com.mivovex;

import org.json.JSONObject;

/**
 * Callback of alliance_request_join sent from the rankings.
 */
class PlayerStatisticsJoinCallback implements SupabaseGameApi.Callback {
    final PlayerStatisticsActivity activity;

    public PlayerStatisticsJoinCallback(PlayerStatisticsActivity activity) {
        this.activity = activity;
    }

    public static void showJoinSuccess(PlayerStatisticsJoinCallback callback) {
        PlayerStatisticsActivity.getStatus(callback.activity).setText("تم إرسال الطلب إلى قادة التحالف ✓");
    }

    public static void showJoinFailure(PlayerStatisticsJoinCallback callback, String m) {
        // The loading text is cleared before the dialog shows the error.
        PlayerStatisticsActivity.getStatus(callback.activity).setText("");
        RoyalDialog.problem(callback.activity, "تعذر إرسال طلب الانضمام", RoyalDialog.friendlyProblem(m));
    }

    @Override
    public void ok(JSONObject j) {
        this.activity.runOnUiThread(new IndexedRunnable(25, this));
    }

    @Override
    public void fail(String m) {
        this.activity.runOnUiThread(new ActionRunnable(this, 26, m));
    }
}
