/*
 * Fetches a player profile and reports the outcome through one Callback. Without an auth session
 * it fails at once with "NO_AUTH". Otherwise it posts a JSON body holding the uid to the profile
 * URL and maps SupabaseGameApi's ok or fail onto done(data, true, "") or done(null, false,
 * message).
 */
package com.mivovex;

import org.json.JSONObject;

public final class PlayerProfileManager {
    private PlayerProfileManager() {}

    public interface Callback {
        void done(JSONObject profile, boolean ok, String message);
    }

    public static void load(String uid, Callback callback) {
        if (!ServerSession.hasAuth()) {
            callback.done(null, false, "NO_AUTH");
            return;
        }
        try {
            JSONObject body = new JSONObject();
            // A null uid is sent as an empty string rather than omitted.
            body.put("uid", uid == null ? "" : uid);
            SupabaseGameApi.call(BackendConfig.PLAYER_PROFILE_URL, body, new SupabaseGameApi.Callback() {
                @Override public void ok(JSONObject data) { callback.done(data, true, ""); }
                // A null failure message becomes "ERROR", so this path always passes text.
                @Override public void fail(String message) { callback.done(null, false, message == null ? "ERROR" : message); }
            });
        } catch (Exception e) {
            // This catches errors thrown while building the body or starting the call, and the
            // message may be null here.
            callback.done(null, false, e.getMessage());
        }
    }
}
