/*
 * Picks the app's visual style and turns it into colors, sizes and Android drawables. The chosen
 * style id is stored in SharedPreferences under PREFS. current() reconciles the user's pick, the
 * server default and a revision marker, and baseStyle() reduces that id to one of the built-in
 * palettes. remoteColor() and remoteFloat() layer the per-style server config from ServerUiConfig
 * over those palettes. The drawable builders mostly go through gradient() and layered(), and most
 * of them re-read preferences and config on every call instead of caching.
 */
package com.mivovex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;

public final class WarTheme {
    public static final String PREFS = "ui_theme_settings";
    public static final String KEY_STYLE = "style";
    /**
     * Every write path stores 7 here, and current() rewrites the style entry whenever the stored
     * value is lower, so raising the number forces one re-save on each device.
     */
    public static final String KEY_STYLE_REV = "style_revision";
    public static final String STYLE_CLASSIC = "classic_royal";
    public static final String STYLE_WAR = "dark_gold_war";
    public static final String STYLE_BRONZE = "royal_bronze_empire";
    public static final String STYLE_BLACK = "black_steel_royal";
    public static final String STYLE_DESERT = "desert_sand_war";
    /**
     * Older stored id; validStyle() maps it to STYLE_DESERT, so saved values and server defaults
     * using it keep working.
     */
    private static final String STYLE_DESERT_LEGACY = "desert_mountain_war";
    public static final String STYLE_CUSTOM = "server_custom";
    /**
     * True once the style came from setStyle() or from the migration in current(). While it is
     * false, a server default may replace the stored style.
     */
    private static final String KEY_USER_STYLE = "user_style_selected";

    /**
     * Packed ARGB colors written as signed ints (a set high alpha bit makes them negative). They
     * serve as fallbacks and fixed colors below.
     */
    public static final int BACKGROUND_MEDIUM = -13426413;
    public static final int BACKGROUND_DARK = -14608625;
    public static final int METAL_MEDIUM = -11915240;
    public static final int GOLD_MEDIUM = -4027595;
    public static final int GOLD_HIGHLIGHT = -1787813;
    public static final int GOLD_DARK = -6592474;
    public static final int TEXT_PRIMARY = -859198;
    public static final int TEXT_SECONDARY = -3294833;
    public static final int GOLD_TEXT = -796527;
    public static final int PANEL_DARK = -13951726;
    public static final int PANEL_LIGHT = -12966379;
    public static final int PARCHMENT = -3626382;
    public static final int BRONZE = -9812706;
    public static final int ROW_A = -13360106;
    public static final int ROW_B = -13951726;
    public static final int UNREAD = -11980519;
    public static final int SEPARATOR = -9285597;
    public static final int NAV_BG = -14739954;
    public static final int HEADER_TOP = -11723241;
    public static final int HEADER_BOTTOM = -14215409;
    public static final int SUCCESS = -13546714;
    public static final int DANGER = -11134442;
    public static final int DESERT_GOLD = -1655708;
    public static final int DESERT_CLAY = -4618932;
    public static final int DESERT_DARK = -10862809;
    public static final int DESERT_PARCHMENT = -794696;
    public static final int DESERT_ROCK = -8759499;
    public static final int DESERT_SAND = -2510218;
    public static final int DESERT_UMBER = -6919363;

    /**
     * Block type codes passed unchanged to RoyalBlockDrawable and RemoteStyleLayout.applyBlock.
     */
    public static final int BLOCK_NORMAL = 0;
    public static final int BLOCK_UNREAD = 1;
    public static final int BLOCK_DANGER = 2;
    public static final int BLOCK_IDENTITY = 3;
    public static final int BLOCK_STAT = 4;
    public static final int BLOCK_ARMY = 5;

    private WarTheme() {}

    /**
     * Resolves the active style id, and may write back to preferences as a side effect. Example
     * with empty prefs: defaultStyle is STYLE_BRONZE, saved is STYLE_BRONZE and userChosen is
     * false. If the server flag forces its style, result is the default. The revision 0 is below
     * 7, so bronze, false and 7 are committed.
     */
    public static String current(Context c) {
        SharedPreferences s = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // validStyle() runs on the server default too, so a stored legacy or unknown id can never
        // become the fallback.
        String defaultStyle = validStyle(s.getString(KEY_SERVER_DEFAULT, STYLE_BRONZE));
        String saved = s.getString(KEY_STYLE, defaultStyle);
        boolean userChosen = s.getBoolean(KEY_USER_STYLE, false);
        // Migration for prefs written before the user flag existed: a stored non-bronze style with
        // no flag key is treated as the user's own pick, so the server default will not override
        // it.
        if (s.contains(KEY_STYLE) && !STYLE_BRONZE.equals(saved) && !s.contains(KEY_USER_STYLE)) {
            s.edit().putBoolean(KEY_USER_STYLE, true).commit();
            userChosen = true;
        }
        String result = validStyle(saved);
        if (!userChosen) {
            try {
                // The flag defaults to true when absent, so without a user pick the server default
                // wins. If the config lookup throws, the saved style stays.
                if (ServerUiConfig.b(c, "uiForceServerStyle", true)) result = defaultStyle;
            } catch (Throwable ignored) {}
        }
        // Writes only when the value changed (for example a legacy desert id now mapped to
        // STYLE_DESERT) or the revision is old, which keeps repeated calls from committing each
        // time.
        if (!result.equals(saved) || s.getInt(KEY_STYLE_REV, 0) < 7) {
            s.edit().putString(KEY_STYLE, result).putBoolean(KEY_USER_STYLE, userChosen)
                    .putInt(KEY_STYLE_REV, 7).commit();
        }
        return result;
    }

    /**
     * Maps the active id to the palette id that drives the isX() checks and basePaletteColor(). A
     * server profile's non-empty base_style wins, unless it is STYLE_CUSTOM. Otherwise
     * STYLE_CUSTOM maps to bronze and other ids pass through. Example: current "server_custom"
     * with no profile returns STYLE_BRONZE.
     */
    public static String baseStyle(Context c) {
        String style = current(c);
        try {
            JSONObject profile = ServerUiConfig.styleProfileExact(c, style);
            if (profile.length() > 0) {
                String base = profile.optString("base_style", "");
                // The base_style string is returned as given; an unknown value reaches
                // basePaletteColor()'s final switch, the same one bronze uses.
                if (base != null && !base.isEmpty() && !STYLE_CUSTOM.equals(base)) return base;
            }
        } catch (Throwable ignored) {}
        return STYLE_CUSTOM.equals(style) ? STYLE_BRONZE : style;
    }

    /**
     * Checks run in order: the legacy desert id is renamed, STYLE_CUSTOM passes, any id with a
     * non-empty server profile passes, and then the five built-in ids pass. Anything else becomes
     * STYLE_BRONZE. Example: "desert_mountain_war" returns "desert_sand_war".
     */
    private static String validStyle(String style) {
        if (STYLE_DESERT_LEGACY.equals(style)) return STYLE_DESERT;
        if (STYLE_CUSTOM.equals(style)) return STYLE_CUSTOM;
        try {
            // Uses the application-wide context from ServerSession, since no Context is passed in.
            // Any exception falls through to the built-in list.
            if (ServerUiConfig.styleProfile(ServerSession.appContext(), style).length() > 0) return style;
        } catch (Throwable ignored) {}
        return STYLE_BRONZE.equals(style) || STYLE_DESERT.equals(style)
                || STYLE_BLACK.equals(style) || STYLE_WAR.equals(style) || STYLE_CLASSIC.equals(style)
                ? style : STYLE_BRONZE;
    }

    /**
     * Records an explicit user choice. The commit is synchronous, so the preload and the change
     * notification that follow see the new style through current().
     */
    public static void setStyle(Context c, String style) {
        String valid = validStyle(style);
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY_STYLE, valid).putBoolean(KEY_USER_STYLE, true)
                .putInt(KEY_STYLE_REV, 7).commit();
        // Each follow-up runs in its own try, so a failing asset preload still lets the
        // style-changed notification go out.
        try { RemoteStyleAssets.preloadCritical(c); } catch (Throwable ignored) {}
        try { com.mivovex.GameApplication.notifyStyleChanged(c); } catch (Throwable ignored) {}
    }
    /**
     * Server-chosen style id; current() reads it as the default when no style is stored.
     */
    private static final String KEY_SERVER_DEFAULT = "server_default_style";

    /**
     * Stores the server's default. It seeds KEY_STYLE only when nothing is stored and the user has
     * not chosen, so an existing pick is kept; current() may still switch to this default for
     * non-user picks.
     */
    public static void setServerDefault(Context c, String style) {
        String valid = validStyle(style);
        SharedPreferences p = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = p.edit().putString(KEY_SERVER_DEFAULT, valid)
                .putInt(KEY_STYLE_REV, 7);
        if (!p.getBoolean(KEY_USER_STYLE, false) && !p.contains(KEY_STYLE)) {
            e.putString(KEY_STYLE, valid).putBoolean(KEY_USER_STYLE, false);
        }
        e.commit();
    }

    /**
     * True for every base style except classic, so bronze, black and desert also count as war
     * here.
     */
    public static boolean isWar(Context c) { return !STYLE_CLASSIC.equals(baseStyle(c)); }
    public static boolean isBronze(Context c) { return STYLE_BRONZE.equals(baseStyle(c)); }
    public static boolean isBlack(Context c) { return STYLE_BLACK.equals(baseStyle(c)); }
    public static boolean isDesert(Context c) { return STYLE_DESERT.equals(baseStyle(c)); }

    /**
     * Config for the exact current id, not its base style. Failures give an empty object, which
     * layered() and page() treat as no remote config.
     */
    public static JSONObject remote(Context c) {
        try { return ServerUiConfig.styleConfigExact(c, current(c)); }
        catch (Throwable ignored) { return new JSONObject(); }
    }

    /**
     * Reads a number from the style config and clamps it to [min, max]. A missing key yields
     * fallback before clamping, and any exception returns fallback unclamped.
     */
    public static float remoteFloat(Context c, String k, float fallback, float min, float max) {
        try {
            return Math.max(min, Math.min(max, (float) remote(c).optDouble(k, fallback)));
        } catch (Throwable ignored) { return fallback; }
    }

    /**
     * Starts from the built-in palette color for the key. A remote value overrides it only if it
     * is exactly # plus six hex digits: "#A0B0C0" is used, but an eight-digit or named color is
     * ignored and the palette color returned.
     */
    public static int remoteColor(Context c, String k, int fallback) {
        try {
            int base = basePaletteColor(c, k, fallback);
            String value = remote(c).optString(k, "");
            if (value.matches("#[0-9A-Fa-f]{6}")) return Color.parseColor(value);
            return base;
        }
        catch (Throwable ignored) { return basePaletteColor(c, k, fallback); }
    }

    /**
     * Returns the built-in color for key k under baseStyle(). Desert, black, classic and war have
     * their own tables; bronze and any other base use the final table. fallback is returned only
     * for keys a table does not list, such as disabledTop or disabledBottom.
     */
    private static int basePaletteColor(Context c, String k, int fallback) {
        String style = baseStyle(c);
        if (STYLE_DESERT.equals(style)) {
            switch (k) {
                case "pageTop": return -7708615;
                case "pageBottom": return -11849441;
                case "text": return -3630;
                case "textSecondary": return -927314;
                case "panel": return -7710412;
                case "panelAlt": return -4752313;
                case "border": return -1655708;
                case "rowA": return -4224170;
                case "rowB": return -5670584;
                case "headerTop": return -4158893;
                case "headerBottom": return -9156825;
                case "hudTop": return -4357557;
                case "hudBottom": return -9156569;
                case "nav": return -8499670;
                case "navInactiveTop": return -5277630;
                case "navBottom": return -11718627;
                case "navInactiveBottom": return -9091033;
                case "navActiveTop": return -2643862;
                case "navActiveBottom": return -7118791;
                case "buttonTop": return -3565987;
                case "buttonBottom": return -8170705;
                case "buttonSelectedTop": return -2182282;
                case "buttonSelectedBottom": return -6790599;
                case "iconActiveTop": return -2511248;
                case "iconActiveBottom": return -6658245;
                case "iconInactiveTop": return -4619702;
                case "iconInactiveBottom": return -9090777;
                case "iconActiveBorder": return -1655708;
                case "iconInactiveBorder": return -4618932;
                case "inputTop": return -4158119;
                case "inputBottom": return -8103629;
                case "accent": return -930952;
                case "success": return -11310284;
                case "successTop": return -9403829;
                case "successBottom": return -12562130;
                case "danger": return -8770015;
                case "dangerTop": return -7718615;
                case "dangerBottom": return -11919080;
            }
            return fallback;
        }
        if (STYLE_BLACK.equals(style)) {
            switch (k) {
                case "pageTop": return -16447734;
                case "pageBottom": return -15657444;
                case "text": return -1446415;
                case "textSecondary": return -4734775;
                case "panel": return -15657445;
                case "panelAlt": return -14341068;
                case "border": return -10919058;
                case "rowA": return -15460064;
                case "rowB": return -16052718;
                case "headerTop": return -15262943;
                case "headerBottom": return -16250355;
                case "hudTop": return -15460064;
                case "hudBottom": return -16316148;
                case "nav": return -16447992;
                case "navInactiveTop": return -15657445;
                case "navBottom": return -15855082;
                case "navInactiveBottom": return -16316148;
                case "navActiveTop": return -14341068;
                case "navActiveBottom": return -16052718;
                case "buttonTop": return -13880517;
                case "buttonBottom": return -15920875;
                case "buttonSelectedTop": return -12893363;
                case "buttonSelectedBottom": return -15262687;
                case "iconActiveTop": return -14012103;
                case "iconActiveBottom": return -16184304;
                case "iconInactiveTop": return -15262686;
                case "iconInactiveBottom": return -16316148;
                case "iconActiveBorder": return -3036583;
                case "iconInactiveBorder": return -10919058;
                case "inputTop": return -15394272;
                case "inputBottom": return -16250355;
                case "accent": return -3036583;
                case "success": return -14073036;
                case "successTop": return -14468308;
                case "successBottom": return -16050673;
                case "danger": return -10873065;
                case "dangerTop": return -11921641;
                case "dangerBottom": return -15070967;
            }
            return fallback;
        }
        if (STYLE_CLASSIC.equals(style)) {
            switch (k) {
                case "pageTop": return -16379620;
                case "pageBottom": return -16114901;
                case "text": return -722950;
                case "textSecondary": return -2693388;
                case "panel": return -16048852;
                case "panelAlt": return -15256500;
                case "border": return -9534309;
                case "rowA": return -15256500;
                case "rowB": return -16181212;
                case "headerTop": return -15190965;
                case "headerBottom": return -16114901;
                case "hudTop": return -15455424;
                case "hudBottom": return -16379620;
                case "nav": return -16313306;
                case "navInactiveTop": return -15256500;
                case "navBottom": return -16379620;
                case "navInactiveBottom": return -16181212;
                case "navActiveTop": return -14596769;
                case "navActiveBottom": return -15983060;
                case "buttonTop": return -15180399;
                case "buttonBottom": return -16042667;
                case "buttonSelectedTop": return -14596769;
                case "buttonSelectedBottom": return -15983060;
                case "iconActiveTop": return -14596769;
                case "iconActiveBottom": return -15983060;
                case "iconInactiveTop": return -15256500;
                case "iconInactiveBottom": return -16181212;
                case "iconActiveBorder": return -11413;
                case "iconInactiveBorder": return -9534309;
                case "inputTop": return -16047563;
                case "inputBottom": return -16313306;
                case "accent": return -11413;
                case "success": return -13668781;
                case "successTop": return -13862310;
                case "successBottom": return -15579857;
                case "danger": return -9820880;
                case "dangerTop": return -8507336;
                case "dangerBottom": return -12775144;
            }
            return fallback;
        }
        if (STYLE_WAR.equals(style)) {
            switch (k) {
                case "pageTop": return -15265786;
                case "pageBottom": return -13951726;
                case "text": return TEXT_PRIMARY;
                case "textSecondary": return TEXT_SECONDARY;
                case "panel": return -13951726;
                case "panelAlt": return -11980519;
                case "border": return -6592474;
                case "rowA": return ROW_A;
                case "rowB": return ROW_B;
                case "headerTop": return HEADER_TOP;
                case "headerBottom": return HEADER_BOTTOM;
                case "hudTop": return -13426413;
                case "hudBottom": return -15265786;
                case "nav": return NAV_BG;
                case "navInactiveTop": return -13951726;
                case "navBottom": return -15594232;
                case "navInactiveBottom": return -14608625;
                case "navActiveTop": return -11192297;
                case "navActiveBottom": return -14017776;
                case "buttonTop": return -10928097;
                case "buttonBottom": return -13951984;
                case "buttonSelectedTop": return -9483744;
                case "buttonSelectedBottom": return -13295345;
                case "iconActiveTop": return -10863847;
                case "iconActiveBottom": return -14608625;
                case "iconInactiveTop": return -13426413;
                case "iconInactiveBottom": return -15265786;
                case "iconActiveBorder": return -1787813;
                case "iconInactiveBorder": return -6592474;
                case "inputTop": return -13951726;
                case "inputBottom": return -14608625;
                case "accent": return -1787813;
                case "success": return SUCCESS;
                case "successTop": return -12559311;
                case "successBottom": return -14600934;
                case "danger": return DANGER;
                case "dangerTop": return -9756389;
                case "dangerBottom": return -12971762;
            }
            return fallback;
        }
        // Bronze palette, also reached by STYLE_CUSTOM through baseStyle() and by any unrecognized
        // base_style.
        switch (k) {
            case "pageTop": return -14608623;
            case "pageBottom": return -13623272;
            case "text": return TEXT_PRIMARY;
            case "textSecondary": return TEXT_SECONDARY;
            case "panel": return -13623272;
            case "panelAlt": return -11980252;
            case "border": return -3761595;
            case "rowA": return -11980252;
            case "rowB": return -13623272;
            case "headerTop": return -11980252;
            case "headerBottom": return -14608623;
            case "hudTop": return -11980252;
            case "hudBottom": return -14608623;
            case "nav": return -14608623;
            case "navInactiveTop": return -13623272;
            case "navBottom": return -15265782;
            case "navInactiveBottom": return -14608623;
            case "navActiveTop": return -11980252;
            case "navActiveBottom": return -13623272;
            case "buttonTop": return -9023444;
            case "buttonBottom": return -13623272;
            case "buttonSelectedTop": return -7708367;
            case "buttonSelectedBottom": return -11980252;
            case "iconActiveTop": return -11980252;
            case "iconActiveBottom": return -14608623;
            case "iconInactiveTop": return -13623272;
            case "iconInactiveBottom": return -14608623;
            case "iconActiveBorder": return -2049958;
            case "iconInactiveBorder": return -9023444;
            case "inputTop": return -13623272;
            case "inputBottom": return -14608623;
            case "accent": return -2049958;
            case "success": return -12559311;
            case "successTop": return -12559311;
            case "successBottom": return -14600934;
            case "danger": return -9756389;
            case "dangerTop": return -9756389;
            case "dangerBottom": return -12775151;
        }
        return fallback;
    }

    public static int accent(Context c) { return remoteColor(c, "accent", GOLD_HIGHLIGHT); }
    public static int primaryText(Context c) { return remoteColor(c, "text", TEXT_PRIMARY); }
    public static int secondaryText(Context c) { return remoteColor(c, "textSecondary", TEXT_SECONDARY); }
    /**
     * Context-aware variant resolved through the style config; the overload below returns fixed
     * constants whatever the style.
     */
    public static int navText(Context c, boolean active) {
        return active ? accent(c) : secondaryText(c);
    }

    public static int navText(boolean active) {
        return active ? GOLD_TEXT : TEXT_SECONDARY;
    }

    /**
     * Corner radius in dp from cornerRadiusDp, clamped to 0–40. When the key is set it replaces
     * every caller's radius, including the smaller inner radius layered() asks for.
     */
    public static float radius(Context c, float fallbackDp) {
        return remoteFloat(c, "cornerRadiusDp", fallbackDp, 0f, 40f);
    }

    /**
     * The config value is a percentage clamped to 70–160 and returned as a factor: 200 becomes
     * 1.6, and a missing key gives 1.0.
     */
    public static float fontScale(Context c) {
        return remoteFloat(c, "fontScalePct", 100f, 70f, 160f) / 100f;
    }

    /**
     * Elevation in dp from elevationDp, clamped to 0–20.
     */
    public static float elevation(Context c, float fallbackDp) {
        return remoteFloat(c, "elevationDp", fallbackDp, 0f, 20f);
    }

    /**
     * Rounds dp to pixels, never below 1. At density 2.0, 4dp gives 8.5, truncated to 8 px; 0.2dp
     * gives 0.9, which truncates to 0 and is raised to 1. A requested radius or border of 0
     * therefore still draws 1 px.
     */
    private static int dp(Context c, float v) {
        return Math.max(1, (int)(v * c.getResources().getDisplayMetrics().density + 0.5f));
    }

    /**
     * Vertical gradient over the given colors. The corner radius goes through radius(), and the
     * stroke width comes from RemoteStyleLayout.borderWidth() in dp.
     */
    private static GradientDrawable gradient(Context c, int[] colors, int stroke, float radiusDp) {
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        d.setCornerRadius(dp(c, radius(c, radiusDp)));
        d.setStroke(dp(c, RemoteStyleLayout.borderWidth(c)), stroke);
        return d;
    }

    /**
     * Two-layer frame: the filled gradient with the outer stroke, plus a second stroke inset 2dp
     * inside it. Example: radiusDp 16 gives an inner radius of 14, and radiusDp 0 gives 1 because
     * of the max.
     */
    private static Drawable layered(Context c, int[] fill, int stroke, int innerGlow, float radiusDp) {
        // With any remote config present, the caller's stroke and glow are replaced by the border
        // and accent keys, so callers that swap the two colors only show the swap when the config
        // is empty.
        if (remote(c).length() > 0) {
            stroke = remoteColor(c, "border", stroke);
            innerGlow = remoteColor(c, "accent", innerGlow);
        }
        GradientDrawable base = gradient(c, fill, stroke, radiusDp);
        // Fully transparent fill, so only the inner stroke shows.
        GradientDrawable inner = gradient(c, new int[]{0x111111, 0x111111}, innerGlow,
                Math.max(1, radiusDp - 2));
        LayerDrawable layers = new LayerDrawable(new Drawable[]{base, new InsetDrawable(inner, dp(c, 2))});
        return layers;
    }

    /**
     * StateListDrawable takes the first entry whose states match, so selected is checked before
     * pressed; a view that is both shows the selected drawable. The empty set is the default.
     * isWar() is re-evaluated for each entry.
     */
    public static Drawable block(Context c, int type) {
        StateListDrawable state = new StateListDrawable();
        state.addState(new int[]{android.R.attr.state_selected},
                new RoyalBlockDrawable(c, isWar(c), type, false, true));
        state.addState(new int[]{android.R.attr.state_pressed},
                new RoyalBlockDrawable(c, isWar(c), type, true, false));
        state.addState(new int[0], new RoyalBlockDrawable(c, isWar(c), type, false, false));
        return state;
    }

    /**
     * Sets the block background and elevation (4dp unless the config says otherwise), then lets
     * RemoteStyleLayout apply its block settings after both are in place.
     */
    public static void applyBlock(View v, int type) {
        v.setBackground(block(v.getContext(), type));
        v.setElevation(dp(v.getContext(), elevation(v.getContext(), 4f)));
        RemoteStyleLayout.applyBlock(v, type);
    }

    public static void shadow(View v) {
        v.setElevation(dp(v.getContext(), elevation(v.getContext(), 4f)));
    }

    /**
     * Only alpha tells active from inactive here: any existing color filter is removed, and
     * inactive icons draw at 94% opacity.
     */
    public static void tintWarIcon(ImageView v, boolean active) {
        v.clearColorFilter();
        v.setAlpha(active ? 1f : 0.94f);
    }

    public static void clearIconTint(ImageView v) {
        v.clearColorFilter();
        v.setAlpha(1f);
    }

    /**
     * Top and bottom fall back to panelAlt and panel, then to fixed colors. The radius is 0, so
     * only a remote cornerRadiusDp rounds the HUD.
     */
    public static Drawable hudBackground(Context c) {
        int fill0 = remoteColor(c, "hudTop", remoteColor(c, "panelAlt", -11980252));
        int fill1 = remoteColor(c, "hudBottom", remoteColor(c, "panel", -14608623));
        int stroke = border(c);
        int glow = accent(c);
        return layered(c, new int[]{fill0, fill1}, stroke, glow, 0);
    }

    public static int navBackground(Context c) {
        return remoteColor(c, "nav", NAV_BG);
    }
    /**
     * Gradient from nav to navBottom with an unrounded frame, unless the config sets a corner
     * radius.
     */
    public static Drawable navBar(Context c) {
        int fill0 = remoteColor(c, "nav", -14608623);
        int fill1 = remoteColor(c, "navBottom", -15265782);
        int stroke = border(c);
        int glow = accent(c);
        return layered(c, new int[]{fill0, fill1}, stroke, glow, 0);
    }

    /**
     * Active items get the two-layer frame with accent outside and border inside; inactive items
     * get a single gradient with a border stroke and no inner layer.
     */
    public static Drawable navItem(Context c, boolean active) {
        int fill0 = remoteColor(c, active ? "navActiveTop" : "navInactiveTop",
                active ? -11980252 : -13623272);
        int fill1 = remoteColor(c, active ? "navActiveBottom" : "navInactiveBottom",
                active ? -13623272 : -14608623);
        if (active) return layered(c, new int[]{fill0, fill1}, accent(c), border(c), 11);
        return gradient(c, new int[]{fill0, fill1}, border(c), 11);
    }

    /**
     * The border key feeds the stroke fallback, so an icon border not set remotely still follows
     * the theme border. The inner glow is always the accent.
     */
    public static Drawable iconFrame(Context c, boolean active) {
        int fill0 = remoteColor(c, active ? "iconActiveTop" : "iconInactiveTop",
                active ? -11980252 : -13623272);
        int fill1 = remoteColor(c, active ? "iconActiveBottom" : "iconInactiveBottom", -14608623);
        int stroke = remoteColor(c, active ? "iconActiveBorder" : "iconInactiveBorder", border(c));
        return layered(c, new int[]{fill0, fill1}, stroke, accent(c), 10);
    }

    /**
     * Fixed colors that ignore the style config; tab() below does follow it through navItem().
     */
    public static int tabText(boolean active) {
        return active ? -3897 : TEXT_SECONDARY;
    }
    public static Drawable tab(Context c, boolean active) { return navItem(c, active); }

    /**
     * Uses headerTop and headerBottom, falling back to panelAlt and panel, with a 16dp frame.
     */
    public static Drawable header(Context c) {
        int fill0 = remoteColor(c, "headerTop", remoteColor(c, "panelAlt", -11980252));
        int fill1 = remoteColor(c, "headerBottom", remoteColor(c, "panel", -14608623));
        int stroke = border(c);
        int glow = accent(c);
        return layered(c, new int[]{fill0, fill1}, stroke, glow, 16);
    }

    /**
     * Desert without remote config uses the bundled mountain image with a three-stop gradient
     * layered on top. Every other case builds a gradient whose last stop repeats the first, so the
     * page shades from pageTop to pageBottom and back.
     */
    public static Drawable page(Context c) {
        if (remote(c).length() == 0 && isDesert(c)) {
            // mutate() gives this drawable its own state, so the gravity set below does not change
            // other users of the same resource.
            Drawable image = c.getResources()
                    .getDrawable(R.drawable.bg_desert_mountain_war, c.getTheme()).mutate();
            if (image instanceof BitmapDrawable) {
                // Gravity.FILL
                ((BitmapDrawable) image).setGravity(119);
            }
            GradientDrawable shade = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{-2098805622, 953724014, 1718897707});
            return new LayerDrawable(new Drawable[]{image, shade});
        }
        // Each isBlack() or isBronze() call re-reads prefs through baseStyle(). These fallbacks
        // apply only when remoteColor() has no palette or remote value for the key.
        int top = isBlack(c) ? -16447734 : isBronze(c) ? -14608623 : BACKGROUND_DARK;
        int bottom = isBlack(c) ? -15657444 : isBronze(c) ? -13623272 : BACKGROUND_MEDIUM;
        int stroke = isBlack(c) ? -11577245 : isBronze(c) ? -9023444 : GOLD_DARK;
        int[] colors = new int[3];
        colors[0] = remoteColor(c, "pageTop", top);
        colors[1] = remoteColor(c, "pageBottom", bottom);
        colors[2] = colors[0];
        return gradient(c, colors, remoteColor(c, "border", stroke), 0);
    }

    /**
     * Panels reuse the block drawables: the normal type for panel and the army type for panelSoft.
     */
    public static Drawable panel(Context c) { return block(c, BLOCK_NORMAL); }
    public static Drawable panelSoft(Context c) { return block(c, BLOCK_ARMY); }

    /**
     * Input fields use inputTop and inputBottom in a 12dp frame with border and accent strokes.
     */
    public static Drawable input(Context c) {
        int fill0 = remoteColor(c, "inputTop", -13623272);
        int fill1 = remoteColor(c, "inputBottom", -14608623);
        int stroke = border(c);
        int glow = accent(c);
        return layered(c, new int[]{fill0, fill1}, stroke, glow, 12);
    }

    public static Drawable button(Context c) {
        return state(c, new int[]{remoteColor(c, "buttonTop", -9023444), remoteColor(c, "buttonBottom", -13623272)},
                border(c),
                accent(c));
    }

    /**
     * The bottom falls back to the success color darkened to 68%, so a style that sets only
     * success still gets a two-tone gradient.
     */
    public static Drawable successButton(Context c) {
        return state(c, new int[]{remoteColor(c, "successTop", success(c)),
                        remoteColor(c, "successBottom", dark(success(c), .68f))},
                border(c),
                accent(c));
    }

    /**
     * Same scheme as successButton(), using danger colors.
     */
    public static Drawable dangerButton(Context c) {
        int fill0 = remoteColor(c, "dangerTop", danger(c));
        int fill1 = remoteColor(c, "dangerBottom", dark(danger(c), .68f));
        return state(c, new int[]{fill0, fill1},
                border(c),
                accent(c));
    }

    /**
     * Passes accent as the stroke and border as the glow, the reverse of button(), to mark
     * selection.
     */
    public static Drawable buttonSelected(Context c) {
        int fill0 = remoteColor(c, "buttonSelectedTop", -7708367);
        int fill1 = remoteColor(c, "buttonSelectedBottom", -11980252);
        return state(c, new int[]{fill0, fill1},
                accent(c),
                border(c));
    }

    /**
     * Builds four states from one fill. The disabled entry comes first, so a disabled view never
     * shows the pressed or selected look. Pressed darkens both stops to 86%, and disabled uses
     * disabledTop and disabledBottom or 55%. Example: a channel of 200 becomes 172 when pressed
     * and 110 when disabled.
     */
    private static Drawable state(Context c, int[] fill, int stroke, int glow) {
        StateListDrawable s = new StateListDrawable();
        int[] pressed = new int[]{dark(fill[0], .86f), dark(fill[1], .86f)};
        int[] disabled = new int[]{remoteColor(c, "disabledTop", dark(fill[0], .55f)),
                remoteColor(c, "disabledBottom", dark(fill[1], .55f))};
        // A minus sign on a state attribute means that state must be absent, so this entry matches
        // views that are not enabled.
        s.addState(new int[]{-android.R.attr.state_enabled}, layered(c, disabled, BRONZE, -9744086, 13));
        s.addState(new int[]{android.R.attr.state_pressed}, layered(c, pressed, stroke, glow, 13));
        s.addState(new int[]{android.R.attr.state_selected}, layered(c, fill, accent(c), border(c), 13));
        s.addState(new int[0], layered(c, fill, stroke, glow, 13));
        return s;
    }

    /**
     * Scales each RGB channel by f and truncates. Color.rgb sets alpha to fully opaque, so
     * translucent input colors lose their transparency.
     */
    private static int dark(int color, float f) {
        return Color.rgb((int)(Color.red(color) * f),
                (int)(Color.green(color) * f), (int)(Color.blue(color) * f));
    }

    /**
     * Like navItem() with a 10dp radius, except inactive items also get the inner layer, with
     * border and accent in the normal order.
     */
    public static Drawable actionItem(Context c, boolean active) {
        int fill0 = remoteColor(c, active ? "navActiveTop" : "navInactiveTop",
                active ? -11980252 : -13623272);
        int fill1 = remoteColor(c, active ? "navActiveBottom" : "navInactiveBottom",
                active ? -13623272 : -14608623);
        if (active) return layered(c, new int[]{fill0, fill1}, accent(c), border(c), 10);
        return layered(c, new int[]{fill0, fill1}, border(c), accent(c), 10);
    }

    /**
     * Same colors as header(), but with radius 0 instead of 16.
     */
    public static Drawable actionBarBackground(Context c) {
        int fill0 = remoteColor(c, "headerTop", remoteColor(c, "panelAlt", -11980252));
        int fill1 = remoteColor(c, "headerBottom", remoteColor(c, "panel", -14608623));
        return layered(c, new int[]{fill0, fill1}, border(c),
                accent(c), 0);
    }

    /**
     * Entries are matched in order: disabled, then selected, then the empty set as the default for
     * everything else. The colors are fixed and do not follow the style.
     */
    public static ColorStateList buttonText() {
        return new ColorStateList(new int[][]{
                {-android.R.attr.state_enabled}, {android.R.attr.state_selected}, {}
        }, new int[]{-7372959, -3897, -662077});
    }

    /**
     * Shared stroke, danger and success colors. With GOLD_DARK, DANGER and SUCCESS as fallbacks,
     * each resolves through the palette first.
     */
    public static int border(Context c) { return remoteColor(c, "border", GOLD_DARK); }
    public static int danger(Context c) { return remoteColor(c, "danger", DANGER); }
    public static int success(Context c) { return remoteColor(c, "success", SUCCESS); }
    /**
     * Meter track using panelAlt over panel, framed at 12dp.
     */
    public static Drawable meter(Context c) {
        return layered(c, new int[]{remoteColor(c, "panelAlt", -11980252),
                remoteColor(c, "panel", -13623272)}, border(c), accent(c), 12);
    }
    /**
     * The fallback fill repeats the rowA and rowB palette entries per base style. Classic and war
     * use ROW_A and ROW_B. The stroke uses the border color, with SEPARATOR only as the last
     * fallback.
     */
    public static Drawable row(Context c, boolean alt) {
        int fill = isDesert(c) ? (alt ? -5670584 : -4224170)
                : isBlack(c) ? (alt ? -16052718 : -15460064)
                : STYLE_BRONZE.equals(baseStyle(c)) ? (alt ? -13623272 : -11980252)
                : (alt ? ROW_B : ROW_A);
        int color = remoteColor(c, alt ? "rowB" : "rowA", fill);
        return gradient(c, new int[]{color, color},
                remoteColor(c, "border", SEPARATOR), 10);
    }
    /**
     * Unread rows reuse the block drawable with BLOCK_UNREAD, so they gain the selected and
     * pressed states that row() lacks.
     */
    public static Drawable unreadRow(Context c) { return block(c, BLOCK_UNREAD); }
}
