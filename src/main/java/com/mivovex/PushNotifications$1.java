package com.mivovex;

import android.content.Context;

import org.json.JSONObject;

/**
 * Handles the register_push_token reply. Success records the token, version and time, which lets
 * registerCurrent skip uploads for 12 hours.
 */
class PushNotifications$1 implements BackendHttp.Callback {
    final Context appContext;
    final String token;
    final int attempt;

    public PushNotifications$1(Context context, String token, int attempt) {
        this.appContext = context;
        this.token = token;
        this.attempt = attempt;
    }

    static void retrySend(Context context, String token, int attempt) { resendToken(context, token, attempt); }

    public static void resendToken(Context context, String token, int attempt) {
        resendTokenNow(context, token, attempt);
    }

    private static void resendTokenNow(Context context, String token, int attempt) {
        PushNotifications.sendTokenRegistrationAttempt(context, token, attempt + 1);
    }

    @Override
    public void ok(String json) {
        try {
            JSONObject r = new JSONObject(json);
            // Only an explicit registered=true counts as success. Any other reply is stored as an
            // error and retried.
            if (r.optBoolean("registered", false)) {
                PushNotifications.getPrefs(appContext).edit()
                        .putLong("fcm_registered_at", System.currentTimeMillis())
                        .putString("fcm_registered_version", "4.18.292-server-support")
                        .putString("fcm_registered_token", token)
                        .putInt("fcm_register_failures", 0)
                        .remove("fcm_last_error")
                        .apply();
            } else {
                // The error field is preferred, then transport, and then a fixed default.
                String error = r.optString("error", r.optString("transport", "registration_rejected"));
                PushNotifications.getPrefs(appContext).edit().putString("fcm_last_error", error).apply();
                retry();
            }
        } catch (Exception ignored) {
            PushNotifications.getPrefs(appContext).edit().putString("fcm_last_error", "bad_server_response").apply();
            retry();
        }
    }

    @Override
    public void fail(String error) {
        PushNotifications.getPrefs(appContext).edit().putString("fcm_last_error", error == null ? "network" : error).apply();
        retry();
    }

    private void retry() {
        // Attempts 0 to 5 are retried after 3 s to 18 s (attempt 5: min(30000, 18000)). From
        // attempt 6 on, only the failure count attempt + 1 is recorded.
        if (attempt < 6) {
            PushNotifications.getMainHandler().postDelayed(new PushNotificationRunnable(
                    appContext, token, attempt, 0),
                    Math.min(30_000L, 3_000L * (attempt + 1)));
        } else {
            PushNotifications.getPrefs(appContext).edit().putInt("fcm_register_failures", attempt + 1).apply();
        }
    }
}
