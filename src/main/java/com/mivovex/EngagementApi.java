/*
 * Sends an engagement action to the engagement backend and reduces both outcomes to one done(data,
 * ok, message) callback.
 */
package com.mivovex;

import org.json.JSONObject;

public final class EngagementApi {
    private EngagementApi() {
    }

    public interface Callback {
        void done(JSONObject data, boolean ok, String message);
    }

    public static void call(String action, JSONObject payload, final Callback callback) {
        try {
            // A non-null payload is used as is, so the caller's object also gets the action key.
            JSONObject body = payload == null ? new JSONObject() : payload;
            body.put("action", action);
            SupabaseGameApi.call(BackendConfig.ENGAGEMENT_URL, body, new SupabaseGameApi.Callback() {
                @Override
                public void ok(JSONObject data) {
                    callback.done(data, true, "");
                }

                @Override
                public void fail(String message) {
                    // A null failure message is replaced with "ERROR".
                    callback.done(null, false, message == null ? "ERROR" : message);
                }
            });
        } catch (Exception error) {
            // Errors from building or sending the request also reach done. Here the message can be
            // null.
            callback.done(null, false, error.getMessage());
        }
    }
}
