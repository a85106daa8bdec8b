/*
 * Holds the backend address and every endpoint built on it as constants. API_BASE comes from the
 * molook.api system property, falling back to a built-in default. Each URL is built by appending a
 * path to it once, when the class is first initialized, so changing the property afterwards has no
 * effect. Several names share one value. SUPABASE_URL equals API_BASE, THREATS_URL and
 * ENGAGEMENT_URL both end in /notifications, and PVP_WORLD_URL and PVP_COMMAND_URL both end in
 * /pvp. The Google entries are plain identifier strings rather than URLs.
 */
package com.mivovex;

/** Backend endpoints and sign-in identifiers for the MOLOOK game. */
public final class BackendConfig {
    /**
     * Read once at class initialization. AvatarManager.isBackendUrl compares avatar URLs to this
     * value's protocol, host and port to decide whether to send the session token. Changing the
     * host therefore also changes which avatars are fetched with authorization.
     */
    public static final String API_BASE = System.getProperty("molook.api", "https://game.example/molook-api");

    /**
     * Same value as API_BASE, so anything using it talks to the same base address.
     */
    public static final String SUPABASE_URL = API_BASE;
    public static final String SUPABASE_PUBLISHABLE_KEY = "";

    /**
     * The account endpoints for register, login, current user, password reset and Google sign-in
     * all sit under /auth.
     */
    public static final String AUTH_REGISTER_URL = API_BASE + "/auth/register";
    public static final String AUTH_LOGIN_URL = API_BASE + "/auth/login";
    public static final String AUTH_ME_URL = API_BASE + "/auth/me";
    public static final String AUTH_RESET_URL = API_BASE + "/auth/reset-password";
    public static final String AUTH_GOOGLE_URL = API_BASE + "/auth/google";
    /**
     * These identifiers and certificate fingerprints are fixed strings that do not depend on
     * API_BASE, so moving the backend leaves them unchanged.
     */
    public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com";
    public static final String GOOGLE_WEB_CLIENT_ID_LEGACY = "YOUR_LEGACY_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com";
    public static final String GOOGLE_PLAY_SIGNING_SHA1 = "YOUR_PLAY_SIGNING_SHA1";
    public static final String GOOGLE_PLAY_DEPLOYMENT_SHA1 = "YOUR_PLAY_DEPLOYMENT_SHA1";
    public static final String GOOGLE_PLAY_EXTRA_SHA1 = "YOUR_PLAY_EXTRA_SHA1";
    public static final String GOOGLE_UPLOAD_SIGNING_SHA1 = "YOUR_UPLOAD_SIGNING_SHA1";
    public static final String GAME_BOOTSTRAP_URL = API_BASE + "/game/bootstrap";
    public static final String SERVERS_URL = API_BASE + "/servers";
    public static final String SERVERS_PUBLIC_URL = API_BASE + "/servers/public";
    public static final String PLAYER_PROFILE_URL = API_BASE + "/player/profile";
    public static final String PLAYER_AVATAR_URL = API_BASE + "/player/avatar";
    public static final String SOCIAL_CORE_URL = API_BASE + "/social";
    public static final String MARKET_CORE_URL = API_BASE + "/market";
    public static final String PVP_WORLD_URL = API_BASE + "/pvp";
    public static final String WORLD_KINGDOM_URL = API_BASE + "/world-kingdom";
    public static final String DAILY_GIFT_URL = API_BASE + "/daily-gift";
    public static final String GOLD_TRANSFER_URL = API_BASE + "/gold-transfer";
    public static final String ADMIN_PVP_URL = API_BASE + "/admin/pvp";
    public static final String VOICE_URL = API_BASE + "/voice";
    public static final String LIVE_SYNC_URL = API_BASE + "/live-sync";
    public static final String ADMOB_REWARD_SSV_URL = API_BASE + "/admob/reward";
    public static final String PLAY_PURCHASE_VERIFY_URL = API_BASE + "/billing/verify";
    public static final String LEGAL_URL = API_BASE + "/legal-pages";
    /**
     * The privacy, terms and deletion pages all share LEGAL_URL and differ only in the page query
     * value, so changing LEGAL_URL moves all three.
     */
    public static final String PRIVACY_URL = LEGAL_URL + "?page=privacy";
    public static final String TERMS_URL = LEGAL_URL + "?page=terms";
    public static final String DELETE_REQUEST_URL = LEGAL_URL + "?page=delete";
    public static final String SUPPORT_URL = API_BASE + "/support";
    public static final String ACCOUNT_DELETE_URL = API_BASE + "/account/delete";
    /**
     * THREATS_URL and the next constant resolve to the same /notifications address.
     */
    public static final String THREATS_URL = API_BASE + "/notifications";
    public static final String ENGAGEMENT_URL = API_BASE + "/notifications";
    public static final String PLAYER_DIRECTORY_URL = API_BASE + "/player-directory-extra";
    public static final String ALLIANCE_COMMAND_URL = API_BASE + "/alliance";
    public static final String RALLY_POINT_URL = API_BASE + "/rally";
    /**
     * Identical to PVP_WORLD_URL, so both names reach the same /pvp endpoint.
     */
    public static final String PVP_COMMAND_URL = API_BASE + "/pvp";
    public static final String WORLD_MAP_URL = API_BASE + "/world-map";
    public static final String ADMIN_GOLD_URL = API_BASE + "/admin/gold";
    public static final String ADMIN_PLAYERS_URL = API_BASE + "/admin/players";
    public static final String ADMIN_BULK_GRANT_URL = API_BASE + "/admin/bulk-grant";
    public static final String ADMIN_EVENTS_URL = API_BASE + "/admin/events";
    public static final String ADMIN_COMMUNICATIONS_URL = API_BASE + "/admin/communications";
    public static final String ADMIN_STAFF_URL = API_BASE + "/admin/staff";
    public static final String ADMIN_STATS_URL = API_BASE + "/admin/stats";
    public static final String ADMIN_SERVER_URL = API_BASE + "/admin/server";
    public static final String ADMIN_ROLE_URL = API_BASE + "/admin/role";
    public static final String ADMIN_WORLD_KINGDOM_URL = API_BASE + "/admin/world-kingdom";
    public static final String SEASON_CONTROL_URL = API_BASE + "/season";
    public static final String GAME_BROADCAST_URL = API_BASE + "/game-broadcast";
    public static final String GAME_EVENTS_URL = API_BASE + "/game-events";
    public static final String GAME_CORE_URL = API_BASE + "/game/core";
    public static final String GAME_EXPANSION_URL = API_BASE + "/game/expansion";
    public static final String GAME_STATE_URL = API_BASE + "/game/state";
    public static final String WORLD_SYNC_URL = API_BASE + "/world-sync";
    public static final String GAME_ARMY_URL = API_BASE + "/game/army";
    public static final String PLAYER_ACCESS_URL = API_BASE + "/player/access";
    /**
     * This is the only endpoint with a functions/v1 path segment under the base.
     */
    public static final String PLAYER_DIRECTORY_FUNCTION_URL = API_BASE + "/functions/v1/player-directory-extra-v1";
    /**
     * This and ADMIN_WEB_URL end with a slash, so a relative name can be appended directly.
     */
    public static final String ASSETS_URL = API_BASE + "/molook-assets/";
    public static final String ADMIN_WEB_URL = API_BASE + "/admin/";

    /**
     * The private constructor keeps the class from being instantiated, since it only holds
     * constants.
     */
    private BackendConfig() {}
}
