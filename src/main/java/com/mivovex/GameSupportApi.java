/*
 * Sends support requests to BackendConfig.SUPPORT_URL through SupabaseGameApi as JSON bodies that
 * carry an "action" name and the locale from RemoteLanguage. prepare, translateAndLog and state
 * share call, which turns the two-method transport callback into a single done(data, success) and
 * never throws to its caller. logAssistant posts a "log" entry and discards the outcome.
 */
package com.mivovex;

import org.json.JSONObject;

public final class GameSupportApi {
    /**
     * success is true only when the transport reported ok. On failure, data holds an "error"
     * message, or is empty when the request could not be built or sent.
     */
    public interface Callback {
        void done(JSONObject data, boolean success);
    }

    private GameSupportApi() {}

    public static void prepare(String question, Callback callback) {
        call("prepare", "question", question, callback);
    }

    public static void translateAndLog(String assistantText, Callback callback) {
        call("translate_log", "text", assistantText, callback);
    }

    public static void state(Callback callback) {
        call("state", null, null, callback);
    }

    /**
     * Fire-and-forget: both transport callbacks do nothing and any Throwable is swallowed, so the
     * caller gets no sign of whether the request was delivered.
     */
    public static void logAssistant(String assistantText) {
        try {
            JSONObject body = new JSONObject();
            body.put("action", "log");
            body.put("role", "assistant");
            body.put("text", assistantText == null ? "" : assistantText);
            body.put("locale", RemoteLanguage.locale(ServerSession.appContext()));
            SupabaseGameApi.call(BackendConfig.SUPPORT_URL, body, new SupabaseGameApi.Callback() {
                @Override public void ok(JSONObject data) {}
                @Override public void fail(String message) {}
            });
        } catch (Throwable ignored) {}
    }

    private static void call(String action, String key, String value, Callback callback) {
        try {
            JSONObject body = new JSONObject();
            body.put("action", action);
            body.put("locale", RemoteLanguage.locale(ServerSession.appContext()));
            // A null or empty key, as state passes, sends only action and locale, and a null value
            // is sent as an empty string.
            if (key != null && !key.isEmpty()) body.put(key, value == null ? "" : value);
            SupabaseGameApi.call(BackendConfig.SUPPORT_URL, body, new SupabaseGameApi.Callback() {
                @Override public void ok(JSONObject data) {
                    if (callback != null) callback.done(data, true);
                }
                @Override public void fail(String message) {
                    if (callback != null) {
                        JSONObject data = new JSONObject();
                        try { data.put("error", message); } catch (Exception ignored) {}
                        callback.done(data, false);
                    }
                }
            });
        } catch (Throwable error) {
            // Runs synchronously, before call returns, when building or dispatching the body
            // throws.
            if (callback != null) callback.done(new JSONObject(), false);
        }
    }
}
