/*
 * Privacy and data screen built entirely in code. build() stacks a title, an intro line and six
 * full-width 54dp buttons in a right-to-left vertical column inside a ScrollView on the themed
 * page. The three link buttons get ActionClickListener2 with their URL, and the other three get
 * PrivacyClickListener with codes 0, 1 and 2. The public static methods give code outside the
 * class a route to the private handlers, which show ad consent options, open account settings,
 * open a URL in a browser, or finish the activity.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class PrivacySettingsActivity extends Activity {
    /**
     * Assigned in build() and holds every row shown on the screen.
     */
    private LinearLayout root;
    /**
     * The layout is rebuilt from scratch on each creation, and no saved state is read back.
     */
    @Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); build(); }
    private void build() { ViewGroup page = SocialRoyalUi.page(this); ScrollView scroll = new ScrollView(this); root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); root.setPadding(dp(16), dp(20), dp(16), dp(30));
        TextView title = txt("🔒 الخصوصية والبيانات", 28); title.setTextColor(WarTheme.accent(this)); root.addView(title); root.addView(txt("هنا كل ما يخص سياسة الخصوصية والشروط وبيانات الحساب.", 14));
        // Rows use a 10dp top margin for the first, 8dp between the rest and 14dp before the back
        // button. The consent, manage and back buttons carry codes 0, 1 and 2.
        root.addView(link("سياسة الخصوصية", BackendConfig.PRIVACY_URL), row(54,10)); root.addView(link("شروط الاستخدام", BackendConfig.TERMS_URL), row(54,8)); root.addView(link("طلب حذف الحساب عبر الويب", BackendConfig.DELETE_REQUEST_URL), row(54,8)); View consent=btn("خيارات خصوصية الإعلانات"); consent.setOnClickListener(new PrivacyClickListener(this,0)); root.addView(consent,row(54,8)); View manage=btn("إدارة الحساب وحذف البيانات نهائيًا"); manage.setOnClickListener(new PrivacyClickListener(this,1)); root.addView(manage,row(54,8)); View back=btn("العودة إلى الإعدادات"); back.setOnClickListener(new PrivacyClickListener(this,2)); root.addView(back,row(54,14)); scroll.addView(root); page.addView(scroll,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT)); setContentView(page); }
    /**
     * Each static method forwards to the matching private handler on the given activity.
     */
    public static void openAdConsentOptions(PrivacySettingsActivity activity, View view) { activity.showAdConsentOptions(view); }

    public static void openLink(PrivacySettingsActivity activity, String url, View view) { activity.openLinkInBrowser(url, view); }

    public static void openAccountSettings(PrivacySettingsActivity activity, View view) { activity.showAccountSettings(view); }

    public static void closeScreen(PrivacySettingsActivity activity, View view) { activity.finishScreen(view); }

    private void showAdConsentOptions(View v){ AdConsentManager.showOptions(this); }

    /**
     * This activity is not finished here, so pressing back from account settings returns to this
     * screen.
     */
    private void showAccountSettings(View view) { startActivity(new Intent(this, AccountSettingsActivity.class)); }

    private void finishScreen(View view) { finish(); }

    /**
     * startActivity throws when no app can handle the URI. That exception is caught and turned
     * into a RoyalDialog problem message instead of a crash.
     */
    private void openLinkInBrowser(String url, View view) {
            try{startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));}catch(Exception e){RoyalDialog.problem(this,"تعذر فتح الرابط الآن.");}
        }
    /**
     * The button text and URL come from the caller, and the click handling is left to
     * ActionClickListener2.
     */
    private Button link(String text,String url){Button b=btn(text);b.setOnClickListener(new ActionClickListener2(this,14,url));return b;}
        /**
         * setAllCaps(false) keeps the Arabic labels exactly as written.
         */
        private Button btn(String text){Button b=SocialRoyalUi.button(this,text,true);b.setAllCaps(false);return b;}
        /**
         * -1 is MATCH_PARENT width, the height and top margin are converted from dp, and the other
         * margins are zero.
         */
        private LinearLayout.LayoutParams row(int h,int top){LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(-1,dp(h));p.setMargins(0,dp(top),0,0);return p;}
        private TextView txt(String text,int sp){TextView t=new TextView(this);t.setText(text);t.setTextSize(sp);t.setTextColor(WarTheme.primaryText(this));t.setGravity(Gravity.CENTER);t.setPadding(dp(8),dp(10),dp(8),dp(10));return t;}
        /**
         * Rounds to the nearest pixel with a floor of 1. For example, 16dp at density 2.625 gives
         * 42.5 and truncates to 42px, while dp(0) would still return 1.
         */
        private int dp(float v){return Math.max(1,(int)(v*getResources().getDisplayMetrics().density+.5f));}
}
