/*
 * Sends game actions to backend endpoints with the session token and turns the replies into JSON
 * callbacks. core and state add the action and go through call, which also adds serverId, seasonId
 * and the active village id. After parsing, call syncs game time and adopts the active village
 * before cb.ok runs. coreStructured sends through postJsonStructured with only the action and
 * village id, and adopts the village without syncing time. A token shorter than 32 characters
 * fails with UNAUTHENTICATED before any request is sent.
 */
package com.mivovex;

import org.json.JSONObject;

/** Client gateway to the game backend endpoints. */
public final class SupabaseGameApi {
    public interface Callback { void ok(JSONObject data); void fail(String message); }
    private SupabaseGameApi() {}

    public static void core(String action, JSONObject body, Callback cb) {
        try {
            // A non-null body is changed in place, so the caller's object also gains the action
            // key.
            JSONObject wrapped = body != null ? body : new JSONObject();
            wrapped.put("action", action);
            call(BackendConfig.GAME_CORE_URL, wrapped, cb);
        } catch (Exception e) { cb.fail(e.getMessage()==null? "خطأ داخلي":e.getMessage()); }
    }

    /** Sends a core action through BackendHttp.postJsonStructured, without server or season fields. */
    public static void coreStructured(String action, JSONObject body, Callback cb) {
        try {
            JSONObject wrapped = body != null ? body : new JSONObject();
            wrapped.put("action", action);
            long villageId = ActiveVillage.id(ServerSession.appContext());
            // A villageId the caller already set is kept; it is added only when the active village
            // id is positive.
            if (villageId > 0 && !wrapped.has("villageId")) wrapped.put("villageId", villageId);
            String token = ServerSession.token();
            if (token == null || token.length() < 32) { cb.fail("UNAUTHENTICATED"); return; }
            BackendHttp.postJsonStructured(BackendConfig.GAME_CORE_URL, wrapped.toString(), token, new BackendHttp.Callback() {
                @Override public void ok(String body) {
                    // A reply that is not JSON is reported through fail with a fixed message; an
                    // exception thrown inside cb.ok is caught and reported the same way.
                    try { JSONObject j=new JSONObject(body); ActiveVillage.adopt(ServerSession.appContext(), j); cb.ok(j); }
                    catch (Exception e) { cb.fail("استجابة السيرفر غير صالحة"); }
                }
                @Override public void fail(String message) { cb.fail(message == null ? "تعذر الاتصال بالسيرفر" : message); }
            });
        } catch (Exception e) { cb.fail(e.getMessage()==null? "خطأ داخلي":e.getMessage()); }
    }

    public static void state(String action, JSONObject body, Callback cb) {
        try {
            JSONObject wrapped = body != null ? body : new JSONObject();
            wrapped.put("action", action);
            call(BackendConfig.GAME_STATE_URL, wrapped, cb);
        } catch (Exception e) { cb.fail(e.getMessage()==null? "خطأ داخلي":e.getMessage()); }
    }

    public static void call(String url, JSONObject body, Callback cb) {
        String token = ServerSession.token();
        // The token is checked before the body is touched, so an unauthenticated call leaves the
        // body unchanged.
        if (token == null || token.length() < 32) { cb.fail("UNAUTHENTICATED"); return; }
        try {
            if (body == null) body = new JSONObject();
            body.put("serverId", ServerSession.currentServer());
            body.put("seasonId", ServerSession.currentSeason());
            long villageId=ActiveVillage.id(ServerSession.appContext()); if(villageId>0&&!body.has("villageId")) body.put("villageId",villageId);
        } catch (Throwable ignored) {}
        BackendHttp.postJson(url, body == null ? "{}" : body.toString(), token, new BackendHttp.Callback() {
            @Override public void ok(String b) {
                // Game time and the active village are updated before cb.ok, so the callback
                // already sees the new state.
                try { JSONObject j=new JSONObject(b); GameTime.syncFromJson(ServerSession.appContext(),j); ActiveVillage.adopt(ServerSession.appContext(),j); cb.ok(j); }
                catch (Exception e) { cb.fail("استجابة السيرفر غير صالحة"); }
            }
            @Override public void fail(String msg) { cb.fail(msg == null ? "تعذر الاتصال بالسيرفر" : msg); }
        });
    }
}
