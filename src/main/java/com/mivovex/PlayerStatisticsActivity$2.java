package com.mivovex;

import org.json.JSONObject;

/**
 * Callback of alliance_request_join sent from the rankings.
 */
class PlayerStatisticsActivity$2 implements SupabaseGameApi.Callback {
    final PlayerStatisticsActivity this$0;

    public PlayerStatisticsActivity$2(PlayerStatisticsActivity activity) {
        this.this$0 = activity;
    }

    public static void showJoinSuccess(PlayerStatisticsActivity$2 callback) {
        PlayerStatisticsActivity.getStatus(callback.this$0).setText("تم إرسال الطلب إلى قادة التحالف ✓");
    }

    public static void showJoinFailure(PlayerStatisticsActivity$2 callback, String m) {
        // The loading text is cleared before the dialog shows the error.
        PlayerStatisticsActivity.getStatus(callback.this$0).setText("");
        RoyalDialog.problem(callback.this$0, "تعذر إرسال طلب الانضمام", RoyalDialog.friendlyProblem(m));
    }

    @Override
    public void ok(JSONObject j) {
        this.this$0.runOnUiThread(new IndexedRunnable(25, this));
    }

    @Override
    public void fail(String m) {
        this.this$0.runOnUiThread(new ActionRunnable(this, 26, m));
    }
}
