/*
 * Holds one account's role and permission set in static fields, backed by preferences keyed by
 * uid, and reloads them when the session's uid changes. refresh asks the server, and store writes
 * the answer to memory and to preferences. cachedRole reads them back and starts a refresh when no
 * role is kept; hasPermission, isSuperAdmin and isAdminIdentity all rely on it.
 */
package com.mivovex;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The signed-in account's admin role and permissions. The last answer is kept per account, so
 * the synchronous checks can answer without waiting for the server.
 */
public final class AdminRoleManager {
    private AdminRoleManager() {}

    public interface Callback {
        void done(String role, boolean ok, String message);
    }

    private static final String PREFS_NAME = "admin_role";
    /**
     * uid whose role and permissions are loaded into memory right now.
     */
    private static String cachedUid;
    private static String role = "";
    private static final Set<String> permissions = new HashSet<>();
    /**
     * Set while a server refresh is pending, so cachedRole does not start another.
     */
    private static volatile boolean refreshing;

    public static void refresh(Context context, final Callback cb) {
        if (!ServerSession.hasAuth(context)) {
            // Without auth the callback runs at once on the caller's thread, and no request is
            // made.
            cb.done("player", false, "UNAUTHENTICATED");
            return;
        }
        final Context app = context.getApplicationContext();
        // The uid is captured now, so the answer is stored for the account that asked.
        final String uid = ServerSession.uid();
        refreshing = true;
        JSONObject body = new JSONObject();
        try { body.put("action", "get"); } catch (Exception ignored) {}
        SupabaseGameApi.call(BackendConfig.ADMIN_ROLE_URL, body, new SupabaseGameApi.Callback() {
            @Override
            public void ok(JSONObject data) {
                // A reply without a role counts as player, and a missing permissions list as
                // empty.
                String r = data.optString("role", "player");
                JSONArray list = data.optJSONArray("permissions");
                store(app, uid, r, list == null ? new JSONArray() : list);
                refreshing = false;
                cb.done(r, true, "");
            }

            @Override
            public void fail(String message) {
                refreshing = false;
                // On failure the cache is left as it is and the callback gets the kept role, or
                // player when none is kept.
                cb.done(role.isEmpty() ? "player" : role, false, message == null ? "" : message);
            }
        });
    }

    public static synchronized boolean hasPermission(Context context, String permission) {
        String r = cachedRole(context);
        // super_admin holds every permission; other roles need the exact string in the list.
        return "super_admin".equals(r) || permissions.contains(permission);
    }

    public static boolean isSuperAdmin(Context context) {
        return "super_admin".equals(cachedRole(context));
    }

    public static boolean isAdminIdentity() {
        String r = cachedRole(ServerSession.appContext());
        // Any kept role other than player counts as admin; an empty role does not.
        return !r.isEmpty() && !"player".equals(r);
    }

    private static synchronized void store(Context context, String uid, String r, JSONArray list) {
        // Replaces the in-memory set completely, then persists role_<uid> and permissions_<uid>,
        // the list as JSON text.
        cachedUid = uid;
        role = r;
        permissions.clear();
        for (int i = 0; i < list.length(); i++) permissions.add(list.optString(i));
        if (context != null)
            prefs(context).edit().putString("role_" + uid, r).putString("permissions_" + uid, list.toString()).apply();
    }

    /**
     * The role kept for the signed-in account, "" when none is kept. With nothing kept a refresh
     * starts in the background, so a later check can answer.
     */
    private static synchronized String cachedRole(Context context) {
        if (context != null) ServerSession.ensure(context);
        String uid = ServerSession.uid();
        // No signed-in uid means no role.
        if (uid.isEmpty()) return "";
        // On a uid change the cache is reloaded from preferences; without a context the answer is
        // "" and the old cache stays.
        if (!uid.equals(cachedUid)) {
            if (context == null) return "";
            cachedUid = uid;
            permissions.clear();
            SharedPreferences p = prefs(context);
            role = p.getString("role_" + uid, "");
            try {
                // Stored JSON that cannot be parsed leaves the permission set empty.
                JSONArray list = new JSONArray(p.getString("permissions_" + uid, "[]"));
                for (int i = 0; i < list.length(); i++) permissions.add(list.optString(i));
            } catch (Exception ignored) {}
        }
        // The background refresh has a no-op callback; its answer lands in the cache through
        // store.
        if (role.isEmpty() && context != null && !refreshing) refresh(context, (r, ok, message) -> {});
        return role;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
