package com.mivovex;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Fetches the unread counts behind the mail and alliance badges and stores them in the local save
 * prefs, where GlobalResourceHud and ModularCityActivity read them.
 */
public final class UnreadCounter {
    public interface Callback { void done(); }

    private static volatile boolean running = false;

    private UnreadCounter() {}

    /**
     * Skips the request while another one is still running; the callback is still called.
     */
    public static void refresh(Context context, Callback cb) {
        if (running) { if (cb != null) cb.done(); return; }
        refreshNow(context, cb);
    }

    /**
     * done() runs on the response thread once the prefs are written, also after a failure.
     */
    public static void refreshNow(Context context, Callback cb) {
        final Context app = context.getApplicationContext();
        running = true;
        try {
            JSONObject p = new JSONObject(); p.put("action", "unread_counts");
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, p, new SupabaseGameApi.Callback() {
                @Override public void ok(JSONObject data) { store(app, data); finish(cb); }
                @Override public void fail(String message) { finish(cb); }
            });
        } catch (Exception e) { finish(cb); }
    }

    /**
     * A report opened on this device counts as read at once, before the next refresh.
     */
    public static void markReportReadLocal(Context context) {
        SharedPreferences p = context.getSharedPreferences(ServerSession.localSaveKey(), Context.MODE_PRIVATE);
        int reports = p.getInt("unreadReports", 0);
        int total = p.getInt("unreadMessagesTotal", p.getInt("unreadMessages", 0) + reports);
        p.edit().putInt("unreadReports", Math.max(0, reports - 1)).putInt("unreadMessagesTotal", Math.max(0, total - 1)).apply();
    }

    private static void store(Context app, JSONObject data) {
        JSONObject d = data.optJSONObject("data") != null ? data.optJSONObject("data") : data;
        int messages = d.optInt("unreadMessages", 0);
        int reports = d.optInt("unreadReports", 0);
        int alliance = d.optInt("unreadAllianceMessages", 0);
        app.getSharedPreferences(ServerSession.localSaveKey(), Context.MODE_PRIVATE).edit()
                .putInt("unreadMessages", messages)
                .putInt("unreadReports", reports)
                .putInt("unreadMessagesTotal", d.optInt("unreadMessagesTotal", messages + reports))
                .putInt("unreadAllianceMessages", alliance)
                .apply();
    }

    private static void finish(Callback cb) {
        running = false;
        if (cb != null) cb.done();
    }
}
