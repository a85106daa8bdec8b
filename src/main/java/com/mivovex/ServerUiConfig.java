/*
 * Keeps the active server's runtime configuration as two JSON objects: a bootstrap payload
 * (direction, locales, styles, translations) and a settings object (feature flags, numeric limits,
 * text and asset overrides). Each lives in a volatile static field and is also persisted in
 * SharedPreferences, so the first read after a restart loads it lazily from disk. A refresh posts
 * to the authenticated bootstrap endpoint when the session has auth, and otherwise or on failure
 * reads the public server list and applies the matching server's settings. Both paths end in
 * storeBootstrap or storeSettings, which update the cache, the timestamp and the preferences, then
 * notify other components. The loading flag and the generation counter coordinate overlapping
 * refreshes and server switches.
 */
package com.mivovex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

/** Runtime config loaded from the game server for the ACTIVE server only. */
public final class ServerUiConfig {
    /**
     * SharedPreferences file that holds every persisted key of this class; resetForServerChange
     * clears the whole file.
     */
    private static final String PREFS = "server_runtime_config";
    private static final String KEY_JSON = "settings_json";
    /** Refresh the remote settings, then run a callback. */
    public static void refreshWithDone(android.content.Context context, Runnable done) { refresh(context, done); }

    /**
     * Full bootstrap payload as a JSON string, read back by cachedBootstrap when the in-memory
     * copy is null.
     */
    private static final String KEY_BOOT = "bootstrap_json";
    /**
     * Epoch milliseconds of the last store; only cached() restores it into lastRefreshMs,
     * cachedBootstrap() does not.
     */
    private static final String KEY_AT = "settings_at";
    /**
     * Null means not loaded yet; cachedBootstrap fills it from preferences on the next read.
     */
    private static volatile JSONObject bootstrap;
    /**
     * Settings object shared by all getters; null means it will be reloaded from preferences by
     * cached().
     */
    private static volatile JSONObject memory;
    /**
     * A value of 0 (the initial value and the value after a reset) makes refreshIfStale always
     * fetch, since the elapsed time exceeds any allowed interval.
     */
    private static volatile long lastRefreshMs;
    /**
     * True while a network refresh is in flight; refresh() checks it so a second request is not
     * started.
     */
    private static volatile boolean loading;
    /** Bumped by resetForServerChange so replies started for the previous server are ignored. */
    private static volatile int generation;
    private ServerUiConfig() {}

    /** Clears the in-flight refresh flag. */
    public static void clearLoading() { loading = false; }

    /**
     * Feature flags below default to enabled when the server omits the key; maintenanceMode is the
     * exception and defaults to off.
     */
    public static boolean armyEnhancer(Context c) { return getBooleanSetting(c, "uiArmyEnhancerEnabled", true); }

    public static boolean battleReportEnhancer(Context c) { return getBooleanSetting(c, "uiBattleReportEnhancerEnabled", true); }

    public static boolean bottomNav(Context c) { return getBooleanSetting(c, "uiBottomNavEnabled", true); }

    /** Apply a bootstrap payload; its "settings" object is stored as the settings. */
    public static void applyBootstrap(Context c, JSONObject data) { storeBootstrap(c, data); }

    /** Apply a settings object returned by the server. */
    public static void applySettings(Context c, JSONObject data) { storeSettings(c, data); }

    /**
     * Returns the cached instance itself, not a copy. A parse failure caches an empty object,
     * which stays until the next store or reset.
     */
    private static JSONObject cachedBootstrap(Context c) {
        if (bootstrap != null) return bootstrap;
        try {
            SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            bootstrap = new JSONObject(sp.getString(KEY_BOOT, "{}"));
        } catch (Throwable ignored) { bootstrap = new JSONObject(); }
        return bootstrap;
    }

    /**
     * Layout direction defaults to "rtl" when the bootstrap has no direction.
     */
    public static String direction(Context c) { return cachedBootstrap(c).optString("direction", "rtl"); }

    /**
     * The fallback is used when the key is missing, then the value is clamped: with min 30 and max
     * 600, a stored 700 gives 600 and 10 gives 30. If min exceeds max, the result is always min.
     */
    public static int getClampedInt(Context c, String key, int fallback, int min, int max) {
        int v = cached(c).optInt(key, fallback);
        return Math.max(min, Math.min(max, v));
    }

    public static boolean immersive(Context c) { return getBooleanSetting(c, "uiImmersiveEnabled", true); }

    public static boolean kingdomPolisher(Context c) { return getBooleanSetting(c, "uiKingdomPolisherEnabled", true); }

    public static long getClampedLong(Context c, String key, long fallback, long min, long max) {
        long v = cached(c).optLong(key, fallback);
        return Math.max(min, Math.min(max, v));
    }

    public static float getClampedFloat(Context c, String key, float fallback, float min, float max) {
        // The float fallback is widened to double for optDouble, then narrowed back before
        // clamping.
        float v = (float) cached(c).optDouble(key, fallback);
        return Math.max(min, Math.min(max, v));
    }

    public static boolean getBooleanSetting(Context c, String key, boolean fallback) {
        return cached(c).optBoolean(key, fallback);
    }

    /**
     * optString returns the fallback only for a missing key, so the extra check also turns a
     * stored empty string into the fallback.
     */
    public static String getStringSetting(Context c, String key, String fallback) {
        String v = cached(c).optString(key, fallback);
        return v == null || v.isEmpty() ? fallback : v;
    }

    /**
     * Short aliases that delegate unchanged to the named getters.
     */
    public static int i(Context c, String key, int fallback, int min, int max) { return getClampedInt(c, key, fallback, min, max); }
    public static long l(Context c, String key, long fallback, long min, long max) { return getClampedLong(c, key, fallback, min, max); }
    public static float f(Context c, String key, float fallback, float min, float max) { return getClampedFloat(c, key, fallback, min, max); }
    public static boolean b(Context c, String key, boolean fallback) { return getBooleanSetting(c, key, fallback); }
    public static String s(Context c, String key, String fallback) { return getStringSetting(c, key, fallback); }

    /**
     * Never returns null; a missing array yields a new empty one that is not stored.
     */
    public static JSONArray locales(Context c) { JSONArray a = cachedBootstrap(c).optJSONArray("locales"); return a == null ? new JSONArray() : a; }

    /**
     * Round-trips through a string to build an independent copy, so callers can modify it without
     * touching the cache.
     */
    public static JSONObject bootstrap(Context c) { try { return new JSONObject(cachedBootstrap(c).toString()); } catch(Throwable e) { return new JSONObject(); } }

    /**
     * Without a bootstrap locale, the locale the user requested is returned.
     */
    public static String locale(Context c) { return cachedBootstrap(c).optString("locale", RemoteLanguage.requestedLocale(c)); }

    public static boolean maintenance(Context c) { return getBooleanSetting(c, "maintenanceMode", false); }

    public static boolean mapEnhancer(Context c) { return getBooleanSetting(c, "uiMapEnhancerEnabled", true); }

    public static boolean music(Context c) { return getBooleanSetting(c, "uiMusicEnabled", true); }

    public static boolean notifications(Context c) { return getBooleanSetting(c, "uiNotificationsEnabled", true); }

    public static boolean purchases(Context c) { return getBooleanSetting(c, "purchasesEnabled", true); }

    public static void refresh(Context context) { refresh(context, null); }

    /** Refresh the remote settings at most once per configured interval. */
    public static void refreshIfStale(Context context) { refreshIfStale(context, null); }

    /**
     * The interval comes from settings, default 120 s, clamped to 30..600. For example, with 120 s
     * and the last store 90 000 ms ago, 90 000 < 120 000, so done runs at once with no request.
     * getClampedInt calls cached(), which restores lastRefreshMs from preferences before the
     * comparison, so the interval also holds across restarts.
     */
    public static void refreshIfStale(Context context, Runnable done) {
        if (context == null) { if (done != null) done.run(); return; }
        int seconds = getClampedInt(context, "remoteConfigRefreshSeconds", 120, 30, 600);
        if (System.currentTimeMillis() - lastRefreshMs < seconds * 1000L) { if (done != null) done.run(); return; }
        refresh(context, done);
    }

    public static void refresh(Context context, Runnable done) {
        // A null context cannot reach the network, so the callback runs immediately, keeping the
        // callers' rule that done always runs.
        if (context == null) { if (done != null) done.run(); return; }
        // With no callback, an overlapping call is simply dropped; with a callback, it is retried
        // every 120 ms until the running refresh clears loading.
        if (loading) {
            if (done != null) {
                Context app = context.getApplicationContext();
                // A refresh is already running: retry shortly so the callback still runs after it.
                new Handler(Looper.getMainLooper()).postDelayed(() -> refresh(app, done), 120L);
            }
            return;
        }
        // Set before branching, so any call that arrives while the request is pending sees it. The
        // application context is kept because the callbacks outlive the caller.
        loading = true;
        final Context app = context.getApplicationContext();
        ServerSession.ensure(app);
        if (ServerSession.hasAuth(app)) refreshPrivate(app, done);
        else refreshPublic(app, done);
    }

    /**
     * Sends the requested and active locales plus the cached configRevision (0 when none is
     * cached); a reply flagged "unchanged" only refreshes the timestamp in storeBootstrap.
     */
    private static void refreshPrivate(final Context app, final Runnable done) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("action", "bootstrap");
            payload.put("locale", RemoteLanguage.requestedLocale(app));
            payload.put("activeLocale", RemoteLanguage.locale(app));
            payload.put("configRevision", cachedBootstrap(app).optInt("configRevision", 0));
            // Snapshot of the generation at send time, compared again when the reply arrives.
            final int gen = generation;
            BackendHttp.postJson(BackendConfig.GAME_BOOTSTRAP_URL, payload.toString(), ServerSession.token(app), new BackendHttp.Callback() {
                @Override public void ok(String body) {
                    // A reply for a server that has since been switched away from is dropped.
                    if (gen != generation) { if (done != null) done.run(); return; }
                    loading = false;
                    try { ServerUiConfig.applyBootstrap(app, new JSONObject(body)); } catch (Throwable ignored) {}
                    if (done != null) done.run();
                }
                // A failed authenticated request falls back to the public list, which updates
                // settings but not the bootstrap.
                @Override public void fail(String message) {
                    loading = false;
                    refreshPublic(app, done);
                }
            });
        } catch (Throwable ignored) { loading = false; refreshPublic(app, done); }
    }

    /**
     * Sets loading again because this method is also entered from refreshPrivate after loading was
     * cleared. The request is sent with an empty token.
     */
    private static void refreshPublic(final Context app, final Runnable done) {
        loading = true;
        try {
            JSONObject payload = new JSONObject();
            payload.put("action", "list");
            BackendHttp.postJson(BackendConfig.SERVERS_PUBLIC_URL, payload.toString(), "", new BackendHttp.Callback() {
                @Override public void ok(String body) {
                    loading = false;
                    try {
                        JSONObject root = new JSONObject(body);
                        JSONArray servers = root.optJSONArray("servers");
                        if (servers != null) {
                            // The first non-null entry is the default and an entry whose id
                            // matches the active server replaces it. For servers [A, B]: active
                            // "B" selects B, active "C" selects A.
                            String activeId = ServerSession.currentServer();
                            JSONObject selected = null;
                            for (int i = 0; i < servers.length(); i++) {
                                JSONObject s = servers.optJSONObject(i);
                                if (s == null) continue;
                                if (selected == null) selected = s;
                                if (activeId.equals(s.optString("id"))) { selected = s; break; }
                            }
                            // Only the settings object is applied; styles, locales and
                            // translations keep their previous bootstrap values.
                            if (selected != null && selected.optJSONObject("settings") != null)
                                ServerUiConfig.applySettings(app, selected.optJSONObject("settings"));
                        }
                    } catch (Throwable ignored) {}
                    // The callback runs even when the body could not be parsed.
                    if (done != null) done.run();
                }
                @Override public void fail(String message) { loading = false; if (done != null) done.run(); }
            });
        } catch (Throwable ignored) { loading = false; if (done != null) done.run(); }
    }

    /**
     * The bumped generation makes pending authenticated replies be ignored. The cleared caches and
     * preferences make every getter return its fallback until the next store, and lastRefreshMs =
     * 0 forces the next refreshIfStale to fetch.
     */
    public static synchronized void resetForServerChange(Context c) {
        generation++;
        loading = false;
        memory = null;
        bootstrap = null;
        lastRefreshMs = 0L;
        if (c != null) {
            c.getApplicationContext()
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit().clear().apply();
        }
    }

    public static boolean resourceHud(Context c) { return getBooleanSetting(c, "uiResourceHudEnabled", true); }

    public static boolean rewardedAds(Context c) { return getBooleanSetting(c, "rewardedAdsEnabled", true); }

    /** Copy of the cached settings object. */
    public static JSONObject snapshot(Context c) { try { return new JSONObject(cached(c).toString()); } catch (Throwable ignored) { return new JSONObject(); } }

    public static boolean statsEnhancer(Context c) { return getBooleanSetting(c, "uiStatsEnhancerEnabled", true); }

    /**
     * A reply flagged "unchanged" keeps both cached objects and only records the time. Otherwise
     * the bootstrap is replaced and its settings are stored first, so the persisted KEY_AT below
     * carries the fresh timestamp.
     */
    private static void storeBootstrap(Context c, JSONObject data) {
        if (c == null || data == null) return;
        if (data.optBoolean("unchanged", false)) {
            lastRefreshMs = System.currentTimeMillis();
            c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_AT, lastRefreshMs).apply();
            return;
        }
        bootstrap = data;
        JSONObject settings = data.optJSONObject("settings");
        if (settings != null) storeSettings(c, settings);
        else lastRefreshMs = System.currentTimeMillis();
        // The whole payload, settings included, is persisted under KEY_BOOT; storeSettings already
        // saved the settings separately under KEY_JSON.
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_BOOT, data.toString()).putLong(KEY_AT, lastRefreshMs).apply();
        try { RemoteLanguage.updateFromBootstrap(c, data); } catch (Throwable ignored) {}
    }

    /**
     * Replaces the settings cache and persists it, then pushes the values to ServerConfigManager,
     * WarTheme and RemoteStyleAssets. Each step has its own try, so one failure neither skips the
     * later steps nor reaches the caller.
     */
    private static void storeSettings(Context c, JSONObject data) {
        if (c == null || data == null) return;
        memory = data;
        lastRefreshMs = System.currentTimeMillis();
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_JSON, data.toString()).putLong(KEY_AT, lastRefreshMs).apply();
        try { ServerConfigManager.applyFromSettings(data); } catch (Throwable ignored) {}
        /* Mirror a server-pushed default theme to the device. */
        try {
            // With no defaultUiStyle in the settings, "royal_bronze_empire" is sent as the server
            // default.
            WarTheme.setServerDefault(c, data.optString("defaultUiStyle",
                    "royal_bronze_empire"));
        } catch (Throwable ignored) {}
        /* Warm the critical remote assets early. */
        try { RemoteStyleAssets.preloadCritical(c); } catch (Throwable ignored) {}
    }

    /** Style metadata as published by the server. Unknown keys resolve to the default profile. */
    public static String styleBase(Context c, String style) {
        // When no styles are published, styleProfile returns an empty object, so the result is
        // also "royal_bronze_empire".
        return styleProfile(c, style).optString("base_style", "royal_bronze_empire");
    }

    /**
     * Uses the lenient lookup, so an unknown style returns the default profile's config; the
     * result is an empty object when that profile has no config.
     */
    public static JSONObject styleConfig(Context c, String style) {
        JSONObject profile = styleProfile(c, style);
        JSONObject config = profile.optJSONObject("config");
        return config == null ? new JSONObject() : config;
    }

    /** Strict lookup: unknown or blank keys yield an empty config. */
    public static JSONObject styleConfigExact(Context c, String style) {
        JSONObject profile = styleProfileExact(c, style);
        JSONObject config = profile.optJSONObject("config");
        return config == null ? new JSONObject() : config;
    }

    /**
     * The fallback starts as the first non-null row, and any later row with isDefault replaces it,
     * so the last default wins. For rows [a, b(default), c(default)]: style "a" returns a at once,
     * and style "x" returns c.
     */
    public static JSONObject styleProfile(Context c, String style) {
        JSONArray styles = styles(c);
        JSONObject fallback = null;
        for (int i = 0; i < styles.length(); i++) {
            JSONObject row = styles.optJSONObject(i);
            if (row == null) continue;
            if (fallback == null || row.optBoolean("isDefault", false)) fallback = row;
            if (style != null && style.equals(row.optString("style_key"))) return row;
        }
        return fallback == null ? new JSONObject() : fallback;
    }

    public static JSONObject styleProfileExact(Context c, String style) {
        JSONArray styles = styles(c);
        // A null or blank key returns an empty object without scanning; an unmatched key does the
        // same after the loop.
        if (style == null || style.trim().isEmpty()) return new JSONObject();
        for (int i = 0; i < styles.length(); i++) {
            JSONObject row = styles.optJSONObject(i);
            if (row != null && style.equals(row.optString("style_key"))) return row;
        }
        return new JSONObject();
    }

    public static JSONArray styles(Context c) {
        JSONArray a = cachedBootstrap(c).optJSONArray("styles");
        return a == null ? new JSONArray() : a;
    }

    /**
     * Null text becomes "". A key present in textOverrides returns its mapped string; otherwise
     * the text comes back unchanged.
     */
    public static String textOverride(Context c, String text) {
        try {
            if (text == null) return "";
            JSONObject overrides = cached(c).optJSONObject("textOverrides");
            return overrides != null && overrides.has(text) ? overrides.optString(text, text) : text;
        } catch (Throwable ignored) { return text; }
    }

    /**
     * Looks up in order: a non-blank, trimmed assetOverrides entry from settings, then the current
     * theme's style assets (the default profile for an unknown theme), then "". Any exception also
     * gives "".
     */
    public static String assetUrl(Context c, String key) {
        try {
            JSONObject settings = cached(c);
            JSONObject overrides = settings.optJSONObject("assetOverrides");
            if (overrides != null) {
                String direct = overrides.optString(key, "");
                if (direct != null && !direct.trim().isEmpty()) return direct.trim();
            }
            JSONObject style = styleConfig(c, WarTheme.current(c));
            JSONObject assets = style.optJSONObject("assets");
            if (assets == null) return "";
            String value = assets.optString(key, "");
            return value == null ? "" : value.trim();
        } catch (Throwable ignored) { return ""; }
    }

    public static boolean threatBar(Context c) { return getBooleanSetting(c, "uiThreatBarEnabled", true); }

    public static JSONObject translations(Context c) { JSONObject t = cachedBootstrap(c).optJSONObject("translations"); return t == null ? new JSONObject() : t; }

    /**
     * Besides loading the settings, this restores lastRefreshMs from preferences, which is what
     * lets refreshIfStale honour the interval after a restart. On a parse failure memory becomes
     * empty and lastRefreshMs is left as it was.
     */
    private static JSONObject cached(Context c) {
        if (memory != null) return memory;
        try {
            SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            memory = new JSONObject(sp.getString(KEY_JSON, "{}"));
            lastRefreshMs = sp.getLong(KEY_AT, 0L);
        } catch (Throwable ignored) { memory = new JSONObject(); }
        return memory;
    }
}
