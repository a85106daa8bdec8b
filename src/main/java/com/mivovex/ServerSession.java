/*
 * Keeps the chosen server and season ids and the login session in static volatile fields, mirrored
 * in two SharedPreferences files: one for the world choice plus a joined flag, one for auth.
 * ensure loads both files into memory once, after a Context has been seen. The Context-taking
 * getters call it first, while the no-argument token(), uid() and hasAuth() read only what is
 * already in memory. Each writer captures the application context, updates memory, and persists
 * with apply(). The save-key methods combine uid, server and season so that local data stays
 * separate per account and world.
 */
package com.mivovex;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/** Current world and server identity plus the stored login session. */
public final class ServerSession {
    /**
     * Also the fallback used by clean and currentServer() when an id is invalid or blank.
     */
    public static final String DEFAULT_SERVER = "s1";
    public static final String DEFAULT_SEASON = "season_1";

    private static final String SERVER_PREFS_NAME = "game_server";
    private static final String AUTH_PREFS_NAME = "vps_auth";
    private static final String SERVER_ID_KEY = "server_id";
    private static final String SEASON_ID_KEY = "season_id";
    private static final String JOINED_KEY = "joined_server";
    private static final String TOKEN_KEY = "token";
    private static final String UID_KEY = "uid";
    private static final String EMAIL_KEY = "email";
    private static final String NAME_KEY = "name";
    private static final String EXPIRES_KEY = "expires";

    /**
     * Set to true only by ensure; the writers update fields and preferences but leave this flag
     * alone.
     */
    private static volatile boolean loaded;
    /**
     * Always the application context, so no Activity is held; stays null until some method
     * receives a non-null Context.
     */
    private static volatile Context appContext;
    private static volatile String currentServer = DEFAULT_SERVER;
    private static volatile String currentSeason = DEFAULT_SEASON;
    private static volatile String currentToken = "";
    private static volatile String currentUid = "";
    private static volatile String currentEmail = "";
    private static volatile String currentName = "";
    private static volatile String currentExpires = "";

    private ServerSession() { }

    public static String ensureDefault(Context context) { return ensure(context); }

    /**
     * Returns the current server id. Without any Context seen so far, the defaults are returned
     * and nothing is loaded. Stored ids pass through clean, so a malformed stored value falls back
     * to the default.
     */
    public static String ensure(Context context) {
        if (context != null) appContext = context.getApplicationContext();
        if (!loaded && appContext != null) {
            // The second check inside the lock stops two threads from loading twice. loaded is
            // volatile and written last, so a thread that reads true also sees the loaded fields.
            synchronized (ServerSession.class) {
                if (!loaded) {
                    SharedPreferences server = appContext.getSharedPreferences(SERVER_PREFS_NAME, Context.MODE_PRIVATE);
                    currentServer = clean(server.getString(SERVER_ID_KEY, DEFAULT_SERVER), DEFAULT_SERVER);
                    currentSeason = clean(server.getString(SEASON_ID_KEY, DEFAULT_SEASON), DEFAULT_SEASON);
                    SharedPreferences auth = appContext.getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE);
                    currentToken = auth.getString(TOKEN_KEY, "");
                    currentUid = auth.getString(UID_KEY, "");
                    currentEmail = auth.getString(EMAIL_KEY, "");
                    currentName = auth.getString(NAME_KEY, "");
                    currentExpires = auth.getString(EXPIRES_KEY, "");
                    loaded = true;
                }
            }
        }
        return currentServer;
    }

    /**
     * Invalid or null ids are replaced by the defaults, so "s 2" becomes "s1". changed must be
     * computed before the fields are assigned. Without an application context, only memory is
     * updated and no reset happens.
     */
    public static void set(Context context, String serverId, String seasonId) {
        if (context != null) appContext = context.getApplicationContext();
        String nextServer = clean(serverId, DEFAULT_SERVER);
        String nextSeason = clean(seasonId, DEFAULT_SEASON);
        boolean changed = !nextServer.equals(currentServer) || !nextSeason.equals(currentSeason);
        currentServer = nextServer;
        currentSeason = nextSeason;
        if (appContext != null) {
            appContext.getSharedPreferences(SERVER_PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(SERVER_ID_KEY, currentServer)
                    .putString(SEASON_ID_KEY, currentSeason)
                    .apply();
            if (changed) {
                // Reset server-specific UI config when the world changes.
                try { ServerUiConfig.resetForServerChange(appContext); } catch (Throwable ignored) { }
            }
        }
    }

    public static String currentServer() { return currentServer == null || currentServer.trim().isEmpty() ? DEFAULT_SERVER : currentServer; }
    public static String currentSeason() { return currentSeason == null || currentSeason.trim().isEmpty() ? DEFAULT_SEASON : currentSeason; }

    /**
     * A missing session or account object blanks the matching fields instead of keeping old
     * values. The name tries nickname, then display_name, then name. Server and season come from
     * the result or stay current, and going through set can trigger the UI-config reset. Auth is
     * persisted before push registration is attempted, and push failures are ignored.
     */
    public static void saveAuth(Context context, JSONObject result) {
        if (context == null || result == null) return;
        appContext = context.getApplicationContext();
        JSONObject session = result.optJSONObject("session");
        JSONObject account = result.optJSONObject("account");
        currentToken = session == null ? "" : session.optString("token", "");
        currentUid = account == null ? "" : account.optString("uid", "");
        currentEmail = account == null ? "" : account.optString("email", "");
        currentName = account == null ? "" : account.optString("nickname", account.optString("display_name", account.optString("name", "")));
        currentExpires = session == null ? "" : session.optString("expiresAt", "");
        String serverId = result.optString("serverId", currentServer());
        String seasonId = result.optString("seasonId", currentSeason());
        set(appContext, serverId, seasonId);
        appContext.getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(TOKEN_KEY, currentToken)
                .putString(UID_KEY, currentUid)
                .putString(EMAIL_KEY, currentEmail)
                .putString(NAME_KEY, currentName)
                .putString(EXPIRES_KEY, currentExpires)
                .apply();
        try { PushNotifications.registerCurrent(appContext); } catch (Throwable ignored) { }
    }

    /**
     * Calls ensure first so stored values are loaded before the name is read.
     */
    public static String displayName(Context context) { ensure(context); return currentName == null ? "" : currentName; }

    /** Stores the player's display name. */
    public static void setDisplayName(Context context, String name) {
        if (context != null) appContext = context.getApplicationContext();
        // The name is trimmed, and null is stored as "".
        currentName = name == null ? "" : name.trim();
        if (appContext != null) appContext.getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(NAME_KEY, currentName).apply();
    }

    public static void markJoined(Context context, boolean joined) {
        if (context != null) appContext = context.getApplicationContext();
        if (appContext != null) {
            appContext.getSharedPreferences(SERVER_PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(JOINED_KEY, joined).apply();
            // Push registration is attempted only when joining, never when the flag is cleared.
            if (joined) { try { PushNotifications.registerCurrent(appContext); } catch (Throwable ignored) { } }
        }
    }

    /**
     * Read from preferences on each call rather than cached; returns false when no context is
     * known.
     */
    public static boolean hasJoinedServer(Context context) {
        ensure(context);
        return appContext != null && appContext.getSharedPreferences(SERVER_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(JOINED_KEY, false);
    }

    /**
     * Resets the ids to the defaults, wipes auth, and sets joined to false. Unlike set, it does
     * not reset the server UI config.
     */
    public static void clear(Context context) {
        if (context != null) appContext = context.getApplicationContext();
        currentServer = DEFAULT_SERVER;
        currentSeason = DEFAULT_SEASON;
        clearAuth(appContext);
        if (appContext != null) appContext.getSharedPreferences(SERVER_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(SERVER_ID_KEY, currentServer)
                .putString(SEASON_ID_KEY, currentSeason)
                .putBoolean(JOINED_KEY, false)
                .apply();
    }

    public static void clearAuth(Context context) {
        if (context != null) appContext = context.getApplicationContext();
        currentToken = ""; currentUid = ""; currentEmail = ""; currentName = ""; currentExpires = "";
        // Removes every key in the auth file, not just the ones named above.
        if (appContext != null) appContext.getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Clears the active village, the local save and the server UI config
     * without deleting account/server identity.
     */
    public static void clearScopedRuntime(Context context) {
        if (context != null) appContext = context.getApplicationContext();
        if (appContext == null) return;
        try { ActiveVillage.clear(appContext); } catch (Throwable ignored) { }
        // localSaveKey reflects the current uid, server and season, so this wipes the save file of
        // the world that is active at call time.
        try { appContext.getSharedPreferences(localSaveKey(), Context.MODE_PRIVATE).edit().clear().apply(); }
        catch (Throwable ignored) { }
        try { ServerUiConfig.resetForServerChange(appContext); } catch (Throwable ignored) { }
    }

    /**
     * A token counts only if it has at least 32 characters, the uid is non-empty, and the session
     * is not expired. A blank expiry counts as not expired, and so does a time that GameTime.parse
     * returns as zero or below.
     */
    public static boolean hasAuth() {
        return currentToken != null && currentToken.length() >= 32 && currentUid != null && !currentUid.isEmpty() && !expired(currentExpires);
    }

    public static String token() { return currentToken == null ? "" : currentToken; }
    public static String uid() { return currentUid == null ? "" : currentUid; }

    public static String email(Context context) { ensure(context); return currentEmail == null ? "" : currentEmail; }

    /**
     * For example, uid "a.b" on s1/season_1 gives "fateh_save_a_b_s1_season_1"; an empty uid
     * becomes "anon".
     */
    public static String localSaveKey() {
        String safeUid = safeKey(uid());
        String safeServer = safeKey(currentServer());
        String safeSeason = safeKey(currentSeason());
        return "fateh_save_" + (safeUid.isEmpty() ? "anon" : safeUid) + "_" + safeServer + "_" + safeSeason;
    }

    public static String setupSaveKey() {
        String safeUid = safeKey(uid());
        String base = "game_setup_" + (safeUid.isEmpty() ? "anon" : safeUid);
        String server = safeKey(currentServer());
        String season = safeKey(currentSeason());
        // The default world, compared case-insensitively, keeps the unsuffixed key such as
        // "game_setup_anon"; other worlds append ids, as in "game_setup_anon_s2_season_1".
        if (server.equalsIgnoreCase(DEFAULT_SERVER) && season.equalsIgnoreCase(DEFAULT_SEASON)) return base;
        return base + "_" + server + "_" + season;
    }

    private static String safeKey(String value) {
        if (value == null) return "";
        // Every character other than a letter, digit, underscore or hyphen becomes "_".
        return value.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    private static boolean expired(String expiresAt) {
        if (expiresAt == null || expiresAt.trim().isEmpty()) return false;
        long t = GameTime.parse(expiresAt.trim());
        return t > 0 && t <= System.currentTimeMillis();
    }

    /**
     * The value is accepted only if, after trimming, it is 1 to 40 of those characters; otherwise
     * the fallback is used, including for null.
     */
    private static String clean(String value, String fallback) {
        String v = value == null ? "" : value.trim();
        return v.matches("[A-Za-z0-9_-]{1,40}") ? v : fallback;
    }

    public static Context appContext() { return appContext; }
    public static boolean hasAuth(Context context) { ensure(context); return hasAuth(); }
    public static String token(Context context) { ensure(context); return token(); }
    public static String uid(Context context) { ensure(context); return uid(); }
    /**
     * Returns the field directly, without the blank check that currentSeason() applies.
     */
    public static String season(Context context) { ensure(context); return currentSeason; }
    public static String get(Context context) { return ensure(context); }
}
