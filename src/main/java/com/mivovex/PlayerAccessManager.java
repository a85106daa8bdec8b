/*
 * Asks the server whether the signed-in player may play, and reports the answer as allowed, reason
 * and ban end through one callback.
 */
package com.mivovex;

import org.json.JSONObject;

public final class PlayerAccessManager {
    private PlayerAccessManager() {}

    public interface Callback {
        void result(boolean allowed, String reason, String banUntil);
    }

    public static void check(final Callback cb) {
        // Without a session the callback runs at once, on the caller's thread, before any network
        // call.
        if (!ServerSession.hasAuth()) {
            cb.result(false, "UNAUTHENTICATED", "");
            return;
        }

        SupabaseGameApi.call(
                BackendConfig.PLAYER_ACCESS_URL,
                new JSONObject(),
                new SupabaseGameApi.Callback() {
                    @Override
                    public void ok(JSONObject r) {
                        // Missing fields default to not allowed, with an empty reason and ban end,
                        // so a malformed reply denies access.
                        cb.result(
                                r.optBoolean("allowed", false),
                                r.optString("reason", ""),
                                r.optString("banUntil", "")
                        );
                    }

                    @Override
                    public void fail(String err) {
                        // Failures also deny access; a null error becomes ACCESS_CHECK_FAILED.
                        cb.result(
                                false,
                                err == null ? "ACCESS_CHECK_FAILED" : err,
                                ""
                        );
                    }
                }
        );
    }
}
