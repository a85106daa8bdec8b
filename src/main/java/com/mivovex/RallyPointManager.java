/*
 * Forwards a rally-point action to the game API at the rally point URL, adding the action name to
 * the body. It turns the API's ok/fail callbacks into one done callback.
 */
package com.mivovex;

import org.json.JSONObject;

public final class RallyPointManager {
    private RallyPointManager() {}

    public interface Callback {
        void done(JSONObject data, boolean ok, String error);
    }

    public static void call(String action, JSONObject body, Callback callback) {
        try {
            if (body == null) body = new JSONObject();
            body.put("action", action);
            SupabaseGameApi.call(BackendConfig.RALLY_POINT_URL, body, new SupabaseGameApi.Callback() {
                @Override public void ok(JSONObject data) { callback.done(data, true, ""); }
                @Override public void fail(String error) { callback.done(null, false, error); }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are reported as failures. A
            // null exception message falls back to a fixed Arabic internal-error text.
            callback.done(null, false, e.getMessage() == null ? "خطأ داخلي" : e.getMessage());
        }
    }
}
