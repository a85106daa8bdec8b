/*
 * Posts one expansion action to the backend and reports the outcome through a single
 * three-argument callback. Without session auth it answers at once with "NO_AUTH" and makes no
 * request. Success passes the data with an empty error; failure passes null data and a non-null
 * error, "ERROR" when none was given.
 */
package com.mivovex;

import org.json.JSONObject;

public final class GameExpansionManager {
    private GameExpansionManager() {}

    public interface Callback {
        void done(JSONObject data, boolean ok, String error);
    }

    public static void call(String action, JSONObject extra, final Callback cb) {
        if (!ServerSession.hasAuth()) {
            cb.done(null, false, "NO_AUTH");
            return;
        }

        try {
            // The caller's extra object is modified in place, and any "action" key it already
            // holds is overwritten.
            JSONObject payload = extra == null ? new JSONObject() : extra;
            payload.put("action", action);

            SupabaseGameApi.call(BackendConfig.GAME_EXPANSION_URL, payload, new SupabaseGameApi.Callback() {
                @Override
                public void ok(JSONObject data) {
                    cb.done(data, true, "");
                }

                @Override
                public void fail(String error) {
                    cb.done(null, false, error == null ? "ERROR" : error);
                }
            });
        } catch (Exception e) {
            // Exceptions from put or the call are reported synchronously, and the message may be
            // null.
            cb.done(null, false, e.getMessage());
        }
    }
}
