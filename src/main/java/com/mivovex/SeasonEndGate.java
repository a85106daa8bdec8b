/*
 * Sends an authenticated activity to SeasonWinnerActivity when the server reports the season as
 * ended; a few screens are excluded. Two static fields throttle check: checking blocks a new
 * request while one is outstanding, and lastCheck keeps requests at least 3.5 s apart. The
 * SeasonManager result is moved to the UI thread, where checking is cleared and the response is
 * inspected.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import org.json.JSONObject;

public final class SeasonEndGate {
    private SeasonEndGate() {}

    private static boolean checking = false;
    private static long lastCheck = 0L;

    public static void check(final Activity activity) {
        if (activity == null || activity.isFinishing() || !ServerSession.hasAuth(activity)) return;
        // The winner screen is excluded so it cannot relaunch itself, and login, server selection
        // and launch are excluded too.
        if (activity instanceof SeasonWinnerActivity || activity instanceof LoginActivity || activity instanceof ServerSelectActivity) return;
        if (activity instanceof LaunchActivity) return;

        // elapsedRealtime is monotonic, so wall-clock changes do not affect throttling. For
        // example, after a check at 10000, a call at 12000 is skipped (2000 < 3500) and a call at
        // 13600 proceeds.
        long now = SystemClock.elapsedRealtime();
        if (checking || now - lastCheck < 3500) return;
        checking = true;
        lastCheck = now;

        SeasonManager.status((response, ok) -> onSeasonLoaded(activity, response, ok));
    }

    static void onSeasonLoaded(final Activity activity, final JSONObject response, final boolean ok) {
        activity.runOnUiThread(() -> handleStatusResult(activity, response, ok));
    }

    static void handleStatusResult(Activity activity, JSONObject response, boolean ok) {
        // checking is cleared before the early returns, so a failed or empty response does not
        // block later checks.
        checking = false;
        if (!ok || response == null || activity.isFinishing()) return;
        boolean ended = response.optBoolean("ended", false)
                || "ended".equalsIgnoreCase(response.optString("status", ""))
                || "finished".equalsIgnoreCase(response.optString("status", ""));
        if (ended) {
            Intent i = new Intent(activity, SeasonWinnerActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a winner screen already on the stack and removes
            // the activities above it; the transition animation is turned off.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(i);
            activity.overridePendingTransition(0, 0);
        }
    }
}
