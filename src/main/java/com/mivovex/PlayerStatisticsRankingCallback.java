/*
 * Handles a ranking page reply. ok runs on the response thread: it records the page number and
 * caches the raw reply under a per-page key, then posts drawing to the UI thread. fail posts a
 * status update instead.
 */
package com.mivovex;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Callback of the ranking load. The page and its cached copy are stored on the response thread;
 * drawing is moved to the UI thread.
 */
class PlayerStatisticsRankingCallback implements SupabaseGameApi.Callback {
    final PlayerStatisticsActivity activity;

    public PlayerStatisticsRankingCallback(PlayerStatisticsActivity activity) {
        this.activity = activity;
    }

    public static void showResult(PlayerStatisticsRankingCallback callback, JSONObject reply) {
        PlayerStatisticsActivity.renderResult(callback.activity, reply);
    }

    public static void showFailure(PlayerStatisticsRankingCallback callback, String m) {
        // The message is set only while no rows are shown, so a failed refresh keeps a table that
        // is already drawn. A null message gets the generic text with the server name in upper
        // case.
        if (PlayerStatisticsActivity.getRows(callback.activity).isEmpty()) PlayerStatisticsActivity.getStatus(callback.activity).setText(m != null && m.contains("SERVER_REQUIRED")
                ? "جاري إعادة ربط السيرفر — أعد المحاولة"
                : "تعذر تحميل جدول ملوك " + ServerSession.currentServer().toUpperCase(Locale.ROOT) + " — اضغط إعادة المحاولة");
    }

    @Override
    public void ok(JSONObject reply) {
        // Uses the current page when the reply has no "page" field and clamps negative values to
        // 0, so page -2 becomes 0.
        PlayerStatisticsActivity.setPage(this.activity, Math.max(0, reply.optInt("page", PlayerStatisticsActivity.getPage(this.activity))));
        // The key is built from the page just set, so a reply for page 3 is cached as
        // "stats_page_3".
        this.activity.getSharedPreferences(ServerSession.localSaveKey(), PlayerStatisticsActivity.MODE_PRIVATE)
                .edit().putString("stats_page_" + PlayerStatisticsActivity.getPage(this.activity), reply.toString()).apply();
        this.activity.runOnUiThread(new ActionRunnable(this, 25, reply));
    }

    @Override
    public void fail(String m) {
        this.activity.runOnUiThread(new ActionRunnable(this, 24, m));
    }
}
