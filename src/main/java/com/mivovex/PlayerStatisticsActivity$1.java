package com.mivovex;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Callback of the ranking load. The page and its cached copy are stored on the response thread;
 * drawing is moved to the UI thread.
 */
class PlayerStatisticsActivity$1 implements SupabaseGameApi.Callback {
    final PlayerStatisticsActivity this$0;

    public PlayerStatisticsActivity$1(PlayerStatisticsActivity activity) {
        this.this$0 = activity;
    }

    public static void showResult(PlayerStatisticsActivity$1 callback, JSONObject reply) {
        PlayerStatisticsActivity.renderResult(callback.this$0, reply);
    }

    /**
     * The error text is only shown when nothing is on screen, so a cached preview stays visible
     * when the refresh fails.
     */
    public static void showFailure(PlayerStatisticsActivity$1 callback, String m) {
        if (PlayerStatisticsActivity.getRows(callback.this$0).isEmpty()) PlayerStatisticsActivity.getStatus(callback.this$0).setText(m != null && m.contains("SERVER_REQUIRED")
                ? "جاري إعادة ربط السيرفر — أعد المحاولة"
                : "تعذر تحميل جدول ملوك " + ServerSession.currentServer().toUpperCase(Locale.ROOT) + " — اضغط إعادة المحاولة");
    }

    @Override
    public void ok(JSONObject reply) {
        // Page is taken from the reply before caching, so a mine-page reply is stored under the
        // page it actually holds and not under page 0.
        PlayerStatisticsActivity.setPage(this.this$0, Math.max(0, reply.optInt("page", PlayerStatisticsActivity.getPage(this.this$0))));
        this.this$0.getSharedPreferences(ServerSession.localSaveKey(), PlayerStatisticsActivity.MODE_PRIVATE)
                .edit().putString("stats_page_" + PlayerStatisticsActivity.getPage(this.this$0), reply.toString()).apply();
        this.this$0.runOnUiThread(new ActionRunnable(this, 25, reply));
    }

    @Override
    public void fail(String m) {
        this.this$0.runOnUiThread(new ActionRunnable(this, 24, m));
    }
}
