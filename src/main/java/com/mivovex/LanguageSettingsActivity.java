/*
 * Shows a scrolling page where the player picks the app language: an automatic option that follows
 * the device, one button per locale, and a back button. Locales come from the server UI config,
 * merged with thirteen built-in ones. Choosing one stores or clears the user locale through
 * RemoteLanguage, then refreshes the server config before the language is applied. onLocaleApplied
 * applies it, syncs the push locale, shows a toast and recreates the activity so the page is
 * rebuilt in that language.
 */
package com.mivovex;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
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

public class LanguageSettingsActivity extends Activity {
    private LinearLayout root;
    private TextView current;
    /**
     * Codes and names are matched by index, so both arrays must stay the same length, 13 each.
     */
    private final String[] fallbackCodes = new String[]{"ar","en","de","tr","ko","ja","es","pt","fr","id","th","hi","ur"};
    private final String[] fallbackNames = new String[]{"العربية","English","Deutsch","Türkçe","한국어","日本語","Español","Português (Brasil)","Français","Bahasa Indonesia","ไทย","हिन्दी","اردو"};

    @Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); build(); }
    @Override public void onResume() { super.onResume(); refreshCurrent(); }

    private void build() {
        ViewGroup page = SocialRoyalUi.page(this);
        ScrollView scroll = new ScrollView(this); root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setPadding(dp(16),dp(20),dp(16),dp(32));
        TextView title = txt("🌐 اللغة", 28, 0xffffd36b); title.setTypeface(Typeface.DEFAULT, Typeface.BOLD); root.addView(title);
        root.addView(txt("الافتراضي: تلقائي حسب لغة الجهاز. ويمكنك اختيار أي لغة يدويًا في أي وقت.", 14, 0xffdde9f2));
        current = txt("", 14, 0xff9edcff); root.addView(current);
        Button auto = button("📱 تلقائي — لغة الجهاز"); auto.setOnClickListener(new LanguageSettingsClickListener(this, 0)); root.addView(auto, row(58, 12));
        LinkedHashMap<String,String> items = new LinkedHashMap<>();
        // Entries with no locale are skipped, and a missing display_name falls back to the code; a
        // repeated code keeps its first position but takes the later name. If reading the config
        // fails, only what was read so far stays, plus the fallbacks.
        try { JSONArray arr = ServerUiConfig.locales(this); for (int i=0;i<arr.length();i++) { JSONObject o=arr.optJSONObject(i); if(o==null) continue; String code=o.optString("locale","").trim(); String name=o.optString("display_name",code).trim(); if(code.isEmpty()) continue; items.put(code,name);} } catch (Throwable ignored) {}
        // Fallbacks fill in only codes the server did not list and are added after the server
        // entries, so server locales come first.
        for (int i=0;i<fallbackCodes.length;i++) if (!items.containsKey(fallbackCodes[i])) items.put(fallbackCodes[i], fallbackNames[i]);
        // Each label shows flag, name and code; codes without a known flag get the globe.
        for (Map.Entry<String,String> e : items.entrySet()) { String code=e.getKey(); Button b=button(flag(code)+"  "+e.getValue()+"  ("+code+")"); b.setOnClickListener(v -> choose(code)); root.addView(b, row(54,7)); }
        Button back = button("العودة إلى الإعدادات"); back.setOnClickListener(new LanguageSettingsClickListener(this, 1)); root.addView(back,row(54,18));
        scroll.addView(root); page.addView(scroll,new FrameLayout.LayoutParams(-1,-1)); setContentView(page); refreshCurrent();
    }
    private void choose(String locale) {
        // Null or empty means automatic, so the manual choice is removed rather than stored.
        if (locale == null || locale.isEmpty()) RemoteLanguage.clearUserLocale(this); else RemoteLanguage.setUserLocale(this, locale);
        if (current != null) current.setText(RemoteLanguage.t(this, "جارٍ تحميل اللغة المختارة…"));
        // The language is applied only after this refresh, in the callback task; until then the
        // status line shows a loading message.
        ServerUiConfig.refresh(this, new LanguageSettingsTask(this, locale, 1));
    }
    static void chooseOnUiThread(LanguageSettingsActivity a, String locale) { a.runOnUiThread(new LanguageSettingsTask(a, locale, 0)); }
    static void onLocaleApplied(LanguageSettingsActivity a, String locale) {
            // Skipped if the activity is already finishing, for example when the user left before
            // the refresh returned.
            if (a.isFinishing()) return;
            RemoteLanguage.apply(a); PushNotifications.syncLocale(a);
            GameToast.makeText(a, RemoteLanguage.t(a, locale == null || locale.isEmpty() ? "تم تفعيل لغة الجهاز تلقائيًا" : "تم اختيار اللغة"), 0).show();
            // Recreating rebuilds the whole page so every label uses the newly applied language.
            a.recreate();
    }
    static void onAutoClicked(LanguageSettingsActivity a, android.view.View v) { a.choose(""); }
    static void onBackClicked(LanguageSettingsActivity a, android.view.View v) { a.finish(); }
    static void onLocaleClicked(LanguageSettingsActivity a, String locale, android.view.View v) { a.choose(locale); }
    /**
     * Manual mode means the user_locale key is present in the remote_language preferences; in
     * automatic mode both the requested device locale and the active one are shown, since they can
     * differ.
     */
    private void refreshCurrent() { if (current == null) return; String requested=RemoteLanguage.requestedLocale(this); String active=RemoteLanguage.locale(this); boolean manual=getSharedPreferences("remote_language",MODE_PRIVATE).contains("user_locale"); current.setText(manual?"الحالية: "+active:"الحالية: تلقائي ("+requested+") • المفعلة: "+active); }
    private String flag(String c){ switch(c){case"ar":return"🇸🇦";case"en":return"🇬🇧";case"de":return"🇩🇪";case"tr":return"🇹🇷";case"ko":return"🇰🇷";case"ja":return"🇯🇵";case"es":return"🇪🇸";case"pt":return"🇧🇷";case"fr":return"🇫🇷";case"id":return"🇮🇩";case"th":return"🇹🇭";case"hi":return"🇮🇳";case"ur":return"🇵🇰";default:return"🌐";}}
    private Button button(String t){ Button b=SocialRoyalUi.button(this,t,true); b.setTextSize(15); b.setAllCaps(false); return b; }
    private TextView txt(String t,int s,int c){TextView v=new TextView(this);v.setText(t);v.setTextSize(s);v.setTextColor(c);v.setGravity(Gravity.CENTER);v.setPadding(dp(8),dp(8),dp(8),dp(8));return v;}
    private LinearLayout.LayoutParams row(int h,int m){LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(-1,dp(h));p.setMargins(0,dp(m),0,0);return p;}
    /**
     * Rounds to the nearest pixel with a floor of 1; 16 dp at density 2.75 gives 44 px.
     */
    private int dp(float d){return Math.max(1,(int)(d*getResources().getDisplayMetrics().density+.5f));}
}
