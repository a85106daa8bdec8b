/*
 * Builds shared views for screens: a page frame with a themed background, a right-to-left content
 * column, cards, text, headings, pills and buttons. Colors, paddings and section styles are read
 * from WarTheme and the remote style settings on each call. text is the base for title, section,
 * subtitle and pill, and it strips emoji before display.
 */
package com.mivovex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/** Shared UI primitives. */
public final class SocialRoyalUi {
    private SocialRoyalUi() {}

    /**
     * Rounds to the nearest pixel with a floor of 1: 10dp at density 2.625 gives 26.25 + 0.5,
     * which is 26, and 0dp still gives 1.
     */
    public static int dp(Activity a, float value) { return Math.max(1, (int) (value * a.getResources().getDisplayMetrics().density + .5f)); }
    public static FrameLayout page(Activity a) {
        FrameLayout f = new FrameLayout(a);
        View bg = new View(a);
        bg.setBackground(WarTheme.page(a));
        RemoteStyleAssets.applyNamedBackground(bg, "style_page_background");
        // The background view is added first, so content that callers add later draws over it.
        f.addView(bg, new FrameLayout.LayoutParams(-1, -1));
        return f;
    }
    public static LinearLayout root(Activity a) { LinearLayout r = new LinearLayout(a); r.setOrientation(1); int ph = RemoteStyleLayout.pagePaddingH(a); int pv = RemoteStyleLayout.pagePaddingV(a); r.setPadding(dp(a, ph), dp(a, pv), dp(a, ph), dp(a, pv)); r.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL); RemoteStyleLayout.applyContentRoot(r); return r; }
    public static LinearLayout card(Activity a, int ignored) { return card(a, ignored, 0); }
    public static LinearLayout card(Activity a, int radius, int darkLevel) {
        LinearLayout c = new LinearLayout(a);
        c.setOrientation(1);
        // The alliance screen may override card padding from the remote style.
        int ph = WarTheme.isDesert(a) ? 10 : 14, pv = WarTheme.isDesert(a) ? 8 : 12;
        // The screen is matched by its simple class name, so only an activity class named exactly
        // AllianceActivity gets the override.
        if ("AllianceActivity".equals(a.getClass().getSimpleName())) {
            JSONObject ra = WarTheme.remote(a);
            // Remote values are clamped: an allianceCardPaddingHDp of 40 becomes 32, and a
            // vertical value of 2 becomes 4.
            ph = Math.max(6, Math.min(32, ra.optInt("allianceCardPaddingHDp", ph)));
            pv = Math.max(4, Math.min(28, ra.optInt("allianceCardPaddingVDp", pv)));
        }
        c.setPadding(dp(a, ph), dp(a, pv), dp(a, ph), dp(a, pv));
        WarTheme.applyBlock(c, darkLevel);
        return c;
    }
    public static Drawable bubble(Activity a, boolean mine) { return WarTheme.block(a, mine ? 4 : 0); }
    public static TextView text(Activity a, String s, float size, int color) {
        TextView t = new TextView(a); t.setText(clean(s)); t.setTextSize(size);
        // Fixed literal colors are remapped: white and the two listed light tones take the theme's
        // primary text color, the four listed gold tones take its accent, and any other color is
        // kept.
        if (color == Color.WHITE || color == 0xFFD6E6F4 || color == 0xFFF4F7FA) color = WarTheme.primaryText(a);
        else if (color == 0xFFFFD36B || color == 0xFFFFE082 || color == 0xFFFFC857 || color == 0xFFF3D891) color = WarTheme.accent(a);
        t.setTextColor(color); t.setPadding(dp(a,10),dp(a,8),dp(a,10),dp(a,8)); return t;
    }
    /**
     * Drops code points in the 1F000–1FAFF and 2600–27BF blocks and the FE00–FE0F variation
     * selectors, then collapses runs of spaces and trims; null gives an empty string.
     */
    private static String clean(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length();) {
            // Walking by code point keeps surrogate pairs together, so a four-byte emoji is
            // removed whole instead of leaving a lone surrogate.
            int cp = s.codePointAt(i); i += Character.charCount(cp);
            if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0xFE00 && cp <= 0xFE0F)) continue;
            b.appendCodePoint(cp);
        }
        // Example: a gear symbol plus FE0F, then a space and a word, loses both code points and
        // leaves a leading space that trim removes.
        return b.toString().replaceAll("[ ]{2,}", " ").trim();
    }
    public static TextView title(Activity a, String s) { TextView t = text(a, s, 25, WarTheme.accent(a)); t.setTypeface(Typeface.DEFAULT, Typeface.BOLD); t.setGravity(Gravity.CENTER); t.setShadowLayer(WarTheme.isWar(a)?2f:3f,0,1,WarTheme.isWar(a)?0xAA21170F:0xCC000000); return t; }
    /** Title bar: icon + title. */
    public static LinearLayout titleBar(Activity a, int resId, String title) {
        LinearLayout bar = new LinearLayout(a);
        bar.setGravity(Gravity.CENTER);
        bar.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        bar.setPadding(dp(a, 10), dp(a, RemoteStyleLayout.headerPadV(a)), dp(a, 10), dp(a, RemoteStyleLayout.headerPadV(a)));
        bar.setBackground(WarTheme.header(a));
        ImageView icon = new ImageView(a);
        RemoteStyleAssets.apply(icon, resId);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        WarTheme.tintWarIcon(icon, true);
        int sz = dp(a, RemoteStyleLayout.headerIcon(a));
        bar.addView(icon, new LinearLayout.LayoutParams(sz, sz));
        TextView tv = title(a, title);
        // Zero width with weight 1 lets the title fill whatever the fixed-size icon leaves, and in
        // right-to-left layout the icon sits at the right edge.
        bar.addView(tv, new LinearLayout.LayoutParams(0, -2, 1f));
        return bar;
    }
    public static TextView section(Activity a, String s) {
        TextView t = text(a, s, 18, WarTheme.accent(a));
        t.setTypeface(Typeface.DEFAULT, Typeface.BOLD); t.setGravity(Gravity.START);
        JSONObject r = WarTheme.remote(a);
        // Default section style by theme: desert is plain, black is line, bronze is bar, war is
        // line, and anything else is clean; socialSectionStyle in the remote settings overrides
        // it.
        String d = WarTheme.isDesert(a) ? "plain" : (WarTheme.isBlack(a)
                ? "line" : (WarTheme.isBronze(a) ? "bar" : (WarTheme.isWar(a) ? "line" : "clean")));
        String st = r.optString("socialSectionStyle", d);
        if ("plain".equals(st)) {
            t.setPadding(dp(a, 6), dp(a, 10), dp(a, 6), dp(a, 4));
            t.setBackground(null);
        } else if ("clean".equals(st)) {
            t.setPadding(dp(a, 12), dp(a, 8), dp(a, 12), dp(a, 8));
            t.setBackground(WarTheme.row(a, false));
        } else if ("line".equals(st)) {
            t.setPadding(dp(a, 10), dp(a, 8), dp(a, 10), dp(a, 8));
            t.setBackground(WarTheme.row(a, true));
        } else {
            t.setPadding(dp(a, 10), dp(a, 9), dp(a, 10), dp(a, 9));
            t.setBackground(WarTheme.header(a));
        }
        return t;
    }
    public static TextView subtitle(Activity a, String s) { TextView t = text(a, s, 13, WarTheme.secondaryText(a)); t.setGravity(Gravity.CENTER); return t; }
    /**
     * The text takes the remote pageBottom color on an accent fill; a 99dp corner radius rounds
     * the ends fully at this small height.
     */
    public static TextView pill(Activity a, String s, int color) { TextView t = text(a, s, 11, WarTheme.remoteColor(a, "pageBottom", 0xFF21170F)); t.setGravity(Gravity.CENTER); t.setTypeface(Typeface.DEFAULT, Typeface.BOLD); GradientDrawable d = new GradientDrawable(); d.setColor(WarTheme.accent(a)); d.setCornerRadius(dp(a, 99)); t.setBackground(d); t.setMinWidth(dp(a,48)); t.setMinHeight(dp(a,26)); t.setPadding(dp(a,10),dp(a,3),dp(a,10),dp(a,3)); return t; }
    public static Button button(Activity a, String s, boolean primary) { Button b = new Button(a); b.setText(s); if (primary) RoyalUi.green(b); else RoyalUi.button(b); return b; }
}
