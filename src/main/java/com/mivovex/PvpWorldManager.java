/*
 * Sends a PvP or world-map request to the backend for the current session and reports the result
 * through a single callback. `call` checks the session token first. It then adds the action,
 * server, season and active-village context to the body. Actions "map" and "find" go to the world
 * map URL, and all other actions go to the PvP command URL. On success the callback gets the
 * parsed JSON object; otherwise it gets null, false and an error code or message.
 */
package com.mivovex;

import org.json.JSONObject;

public final class PvpWorldManager {
    private PvpWorldManager() {}

    public interface Callback {
        void done(JSONObject data, boolean ok, String error);
    }

    public static void call(String action, JSONObject body, Callback callback) {
        try {
            String token = ServerSession.token();
            // A missing token, or one shorter than 32 characters, counts as unauthenticated, so no
            // request is sent.
            if (token == null || token.length() < 32) {
                callback.done(null, false, "NO_AUTH");
                return;
            }
            // A non-null body from the caller is modified in place, and any action, serverId or
            // seasonId keys already in it are overwritten.
            if (body == null) body = new JSONObject();
            body.put("action", action);
            body.put("serverId", ServerSession.currentServer());
            body.put("seasonId", ServerSession.currentSeason());
            long vid = ActiveVillage.id(ServerSession.appContext());
            // Village ids are added only when an active village exists (id above zero) and the
            // caller has not already set them, so ids the caller passes take priority.
            if (vid > 0 && !body.has("villageId")) body.put("villageId", vid);
            if (vid > 0 && !body.has("sourceVillageId")) body.put("sourceVillageId", vid);
            BackendHttp.postJson(("map".equals(action) || "find".equals(action)) ? BackendConfig.WORLD_MAP_URL : BackendConfig.PVP_COMMAND_URL, body.toString(), token, new BackendHttp.Callback() {
                @Override public void ok(String responseText) {
                    try {
                        JSONObject parsed = new JSONObject(responseText);
                        callback.done(parsed, true, "");
                    } catch (Exception e) {
                        callback.done(null, false, "BAD_RESPONSE");
                    }
                }
                @Override public void fail(String error) {
                    callback.done(null, false, error == null ? "ERROR" : error);
                }
            });
        } catch (Exception e) {
            callback.done(null, false, e.getMessage());
        }
    }
}
