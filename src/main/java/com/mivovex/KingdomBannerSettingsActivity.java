/*
 * Shows the kingdom's current banner symbol and colour, with one row of symbol buttons and one row
 * of colour buttons to change them. load sends "status" through EngagementApi. showBanner reads
 * the "cosmetics" object, falling back to defaults, and calls render. render rebuilds the panel
 * and saves the pair to the "cosmetics" preferences. A tap changes one half, and set fills in the
 * other half from those preferences before sending "cosmetics_set". A successful save reloads from
 * the server. Replies reach the UI thread through postBannerLoad and postSetResult.
 */
package com.mivovex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

public class KingdomBannerSettingsActivity extends Activity {
    /**
     * root is the page column and box is the panel that render clears and refills. status shows
     * progress and errors.
     */
    private LinearLayout root,box; private TextView status;

    private TextView txt(String s,int size){TextView t=new TextView(this);t.setText(s);t.setTextSize(size);t.setTextColor(WarTheme.primaryText(this));t.setGravity(Gravity.CENTER);t.setPadding(dp(8),dp(10),dp(8),dp(10));return t;}

    private int dp(float v){return Math.max(1,(int)(v*getResources().getDisplayMetrics().density+.5f));}
    private Button btn(String s){Button b=SocialRoyalUi.button(this,s,true);b.setAllCaps(false);return b;}
    /**
     * build creates box and status before load starts a request whose reply writes to them.
     */
    @Override public void onCreate(Bundle b){super.onCreate(b);build();load();}

    private void build(){
        ViewGroup outer=SocialRoyalUi.page(this);
        ScrollView sv=new ScrollView(this); root=new LinearLayout(this);root.setOrientation(LinearLayout.VERTICAL);root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);root.setPadding(dp(16),dp(20),dp(16),dp(30));
        TextView title=txt("🚩 راية المملكة",28);title.setTextColor(WarTheme.accent(this)); root.addView(title);
        root.addView(txt("اختر رمز ولون الراية التي تظهر بجانب اسم مملكتك على الخريطة.",14));
        box=new LinearLayout(this); box.setOrientation(LinearLayout.VERTICAL); box.setPadding(dp(12),dp(12),dp(12),dp(12)); RoyalUi.panel(box); root.addView(box,row(-2,10));
        status=txt("جاري تحميل الراية…",13); root.addView(status);
        // The exit button's click is routed through MultiActivityClickDispatcher tagged 8.
        Button exit=btn("العودة إلى الإعدادات"); exit.setOnClickListener(new MultiActivityClickDispatcher(this,8)); root.addView(exit,row(52,12));
        sv.addView(root); outer.addView(sv,new FrameLayout.LayoutParams(-1,-1)); setContentView(outer);
    }
    private void load(){EngagementApi.call("status",null,new KingdomBannerCallback(this,0));}
    static void postBannerLoad(KingdomBannerSettingsActivity a,JSONObject r,boolean success,String error){a.runOnUiThread(new JsonTaskRunner(a,success,r,9));}
    static void showBanner(KingdomBannerSettingsActivity a,boolean success,JSONObject r){
        if(!success||r==null){a.status.setText("تعذر تحميل راية المملكة");return;}
        // Missing cosmetics, or missing keys inside them, fall back to the crown symbol and
        // "#D4AF37".
        JSONObject c=r.optJSONObject("cosmetics"); String sym=c!=null?c.optString("banner_symbol","👑"):"👑",col=c!=null?c.optString("banner_color","#D4AF37"):"#D4AF37";a.render(sym,col);a.status.setText("يتم حفظ أي تغيير تلقائيًا.");}
    static void postSetResult(KingdomBannerSettingsActivity a,JSONObject r,boolean success,String error){a.runOnUiThread(new AdminSettingsTask(a,success,9));}
    /**
     * On success the banner is fetched again, so the panel shows what the server stored rather
     * than what was sent.
     */
    static void onSetResult(KingdomBannerSettingsActivity a,boolean success){if(success)a.load();else a.status.setText("تعذر تغيير الراية");}
    static void dispatchSymbolClick(KingdomBannerSettingsActivity a,String s,View v){a.set(s,null);}
    static void dispatchColorClick(KingdomBannerSettingsActivity a,String c,View v){a.set(null,c);}
    static void dispatchBackClick(KingdomBannerSettingsActivity a,View v){a.finish();}
    /**
     * Clearing box first keeps repeated renders from stacking duplicate rows.
     */
    private void render(String symbol,String color){box.removeAllViews(); box.addView(txt("رايتك الحالية: "+symbol+"   "+color,17));
        LinearLayout symRow=new LinearLayout(this); symRow.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); String[] syms={"👑","⚔️","🦅","🛡️","🔥"};
        for(String s:syms){Button b=btn(s); b.setOnClickListener(new KingdomBannerClickListener(this,s,0)); symRow.addView(b,new LinearLayout.LayoutParams(0,dp(50),1));} box.addView(symRow);
        LinearLayout colRow=new LinearLayout(this); colRow.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); String[] cols={"#D4AF37","#D32F2F","#1976D2","#2E7D32","#7B1FA2"},nm={"ذهبي","أحمر","أزرق","أخضر","بنفسجي"};
        // cols and nm are parallel arrays of five entries. Each button shows the name but sends
        // the hex colour at the same index.
        for(int i=0;i<cols.length;i++){String c=cols[i];Button b=btn(nm[i]); b.setTextSize(12); b.setOnClickListener(new KingdomBannerClickListener(this,c,1)); colRow.addView(b,new LinearLayout.LayoutParams(0,dp(50),1));} box.addView(colRow);
        // These saved values are what set falls back to for the half the user did not tap.
        getSharedPreferences("cosmetics",MODE_PRIVATE).edit().putString("symbol",symbol).putString("color",color).apply();}
    /**
     * Exactly one argument is non-null, depending on whether the tap came from the symbol row or
     * the colour row. Tapping the red button sends the stored symbol, or the crown if none is
     * stored, together with "#D32F2F". A JSONException from put shows the error text.
     */
    private void set(String sym,String col){SharedPreferences sp=getSharedPreferences("cosmetics",MODE_PRIVATE); try{JSONObject p=new JSONObject();p.put("symbol",sym!=null?sym:sp.getString("symbol","👑"));p.put("color",col!=null?col:sp.getString("color","#D4AF37"));status.setText("جاري حفظ الراية…");EngagementApi.call("cosmetics_set",p,new KingdomBannerCallback(this,1));}catch(Exception e){status.setText("تعذر تغيير الراية");}}
    /**
     * Width is always MATCH_PARENT. A non-negative height is converted from dp, while -2
     * (WRAP_CONTENT) passes through unchanged. The top margin is in dp.
     */
    private LinearLayout.LayoutParams row(int h,int top){LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,h>=0?dp(h):h);lp.setMargins(0,dp(top),0,0);return lp;}
}
