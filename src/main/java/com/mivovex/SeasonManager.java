/*
 * Sends named actions to the season control endpoint through SupabaseGameApi and reports back to
 * one Callback, with (response, true) on success and (null, false) on failure. Results are not
 * moved to any thread here, so callers that touch views post to the UI thread themselves.
 */
package com.mivovex;

import org.json.JSONObject;

public final class SeasonManager {
    private SeasonManager() {}

    public interface Callback {
        void done(JSONObject response, boolean ok);
    }

    public static void status(final Callback callback) {
        call("status", null, callback);
    }

    public static void finalizeIfReady(final Callback callback) {
        call("finalize_if_ready", null, callback);
    }

    /**
     * Without auth, the callback runs at once on the caller's thread. A non-null extra is changed
     * in place: its action key is set, replacing any existing value. Any exception while building
     * or starting the request is also reported as (null, false).
     */
    public static void call(String action, JSONObject extra, final Callback callback) {
        if (!ServerSession.hasAuth()) {
            callback.done(null, false);
            return;
        }
        try {
            JSONObject body = extra == null ? new JSONObject() : extra;
            body.put("action", action);
            SupabaseGameApi.call(BackendConfig.SEASON_CONTROL_URL, body, new SupabaseGameApi.Callback() {
                @Override
                public void ok(JSONObject response) {
                    callback.done(response, true);
                }

                @Override
                public void fail(String message) {
                    callback.done(null, false);
                }
            });
        } catch (Exception ignored) {
            callback.done(null, false);
        }
    }
}
