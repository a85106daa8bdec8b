/*
 * Builds a scrolling page with one button per UI style. Built-in styles come first, then any new
 * keys from ServerUiConfig.styles. The stored style is marked with a check and a highlighted
 * button. A tap saves the key and recreates the activity, so build runs again under the new style.
 */
package com.mivovex;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the built-in UI styles plus those the server publishes; a pick is stored through
 * WarTheme.setStyle and the page is rebuilt in the new style.
 */
public class AppearanceSettingsActivity extends Activity {
    /**
     * Keys and display names are parallel arrays: index i of one pairs with index i of the other,
     * so both must keep the same length and order.
     */
    private final String[] builtInKeys = {"classic_royal", "dark_gold_war", "royal_bronze_empire", "black_steel_royal", "desert_sand_war"};
    private final String[] builtInNames = {"الملكي الكلاسيكي", "حرب الذهب الداكن", "إمبراطورية البرونز", "الفولاذ الأسود الملكي", "حرب رمال الصحراء"};

    @Override public void onCreate(Bundle b) { super.onCreate(b); build(); }

    private void build() {
        ViewGroup page = SocialRoyalUi.page(this);
        ScrollView scroll = new ScrollView(this);
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); root.setPadding(dp(16), dp(20), dp(16), dp(30));
        TextView title = SocialRoyalUi.text(this, "🎨 شكل اللعبة", 28, WarTheme.accent(this)); title.setTypeface(Typeface.DEFAULT, Typeface.BOLD); root.addView(title);
        root.addView(SocialRoyalUi.subtitle(this, "اختر شكل الواجهة. يتم الحفظ فورًا ويظهر الشكل الجديد في كل الصفحات."));
        String current = WarTheme.current(this);
        // A LinkedHashMap keeps insertion order, so the built-in buttons come first, in array
        // order. A server key not already present uses its raw key as the button label.
        LinkedHashMap<String, String> items = new LinkedHashMap<>();
        for (int i = 0; i < builtInKeys.length; i++) items.put(builtInKeys[i], builtInNames[i]);
        // Server rows add their own style_key; a key already listed keeps its built-in name.
        JSONArray rows = ServerUiConfig.styles(this);
        for (int i = 0; i < rows.length(); i++) { JSONObject o = rows.optJSONObject(i); if (o == null) continue; String key = o.optString("style_key", "").trim(); if (!key.isEmpty() && !items.containsKey(key)) items.put(key, key); }
        for (Map.Entry<String, String> e : items.entrySet()) {
            String key = e.getKey();
            // Map keys are unique, so when the stored key is listed exactly one row gets the "✓ "
            // prefix and the highlighted form. If it is not listed, no row is marked.
            Button b = SocialRoyalUi.button(this, (key.equals(current) ? "✓ " : "") + e.getValue(), key.equals(current)); b.setAllCaps(false);
            b.setOnClickListener(v -> choose(key));
            root.addView(b, row(54, 8));
        }
        Button back = SocialRoyalUi.button(this, "العودة إلى الإعدادات", false); back.setAllCaps(false);
        back.setOnClickListener(new MultiActivityClickDispatcher(this, 4));
        root.addView(back, row(52, 16));
        scroll.addView(root); page.addView(scroll, new FrameLayout.LayoutParams(-1, -1)); setContentView(page);
    }

    private void choose(String key) {
        // The style is stored before recreate(), so the rebuilt page reads the new value through
        // WarTheme.current when build runs again.
        WarTheme.setStyle(this, key);
        recreate();
    }

    static void finishOnClick(AppearanceSettingsActivity a, View v) { a.finish(); }

    /**
     * Each row fills the width at a fixed dp height, with a top margin only, so rows stack with
     * gaps above them.
     */
    private LinearLayout.LayoutParams row(int h, int m) { LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, dp(h)); p.setMargins(0, dp(m), 0, 0); return p; }
    /**
     * Converts dp to pixels, rounded to the nearest pixel and never below 1. For example, 16 dp at
     * density 2.75 gives 44.5, which is cast to 44.
     */
    private int dp(float v) { return Math.max(1, (int) (v * getResources().getDisplayMetrics().density + .5f)); }
}
