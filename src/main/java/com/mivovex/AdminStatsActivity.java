/*
 * Builds an admin statistics screen entirely in code, then loads the figures from the backend in
 * stages. onCreate builds the views and asks AdminRoleManager to refresh the user's role. Control
 * then passes through static entry points: the role check, then load, which fetches an ID token,
 * then a POST to the stats URL whose reply reaches StatsCallback. Results are moved onto the UI
 * thread before applyStats or showLoadFailure write to the shared TextView fields.
 */
package com.mivovex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.Locale;

public class AdminStatsActivity extends Activity {
    /**
     * The first seven fields hold only the value line of each card, so applyStats can overwrite
     * the figures; status is shared by every stage for progress and error text.
     */
    private TextView players, active, banned, staff, gold, purchases, rewards, updated, status;
    /**
     * build must run before verifyAndLoad, because the later handlers write to fields that build
     * assigns, and a null field would throw.
     */
    @Override public void onCreate(Bundle b) { super.onCreate(b); build(); verifyAndLoad(); }
    /**
     * ServerSession.ensure is called before the header reads the current server and season.
     */
    private void build(){ ScrollView sv=new ScrollView(this); sv.setBackgroundColor(0xFF071426); LinearLayout root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setPadding(24,28,24,45); root.addView(tv("إحصائيات ملوك العالم", 29, 0xFFF0C24F)); ServerSession.ensure(this); root.addView(tv("السيرفر: "+ServerSession.currentServer()+" • الموسم: "+ServerSession.currentSeason(),15,0xFF91D7FF)); root.addView(tv("الأرقام تُحسب من السيرفر عند الطلب لتقليل استهلاك الموارد.",14,0xFFFFFFFF)); players=card(root,"إجمالي اللاعبين"); active=card(root,"النشطون"); banned=card(root,"الحسابات المحظورة"); staff=card(root,"فريق الإدارة"); gold=card(root,"إجمالي الذهب لدى اللاعبين"); purchases=card(root,"شراء الذهب"); rewards=card(root,"ذهب إعلانات المكافأة"); updated=tv("آخر تحديث: —",14,0xFF91D7FF); root.addView(updated); status=tv("",14,0xFFF0C24F); root.addView(status); Button back=new Button(this); back.setText("العودة"); back.setOnClickListener(new MultiActivityClickDispatcher(this,2)); root.addView(back); sv.addView(root); setContentView(sv); }
    /**
     * Returns only the value TextView, which starts as a dash; -1 and -2 are MATCH_PARENT width
     * and WRAP_CONTENT height, and the 8px vertical margins separate the cards.
     */
    private TextView card(LinearLayout p,String t){ LinearLayout c=new LinearLayout(this); c.setOrientation(LinearLayout.VERTICAL); c.setPadding(14,14,14,14); c.setBackgroundColor(0xFF10243D); TextView a=tv(t,16,0xFFBFD2E6), v=tv("—",24,0xFFF0C24F); c.addView(a); c.addView(v); LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,-2); lp.setMargins(0,8,0,8); p.addView(c,lp); return v; }
    private TextView tv(String t,int s,int c){TextView x=new TextView(this); x.setText(t); x.setTextSize(s); x.setTextColor(c); x.setGravity(Gravity.CENTER); x.setPadding(12,15,12,15); return x;}
    private void verifyAndLoad(){ AdminRoleManager.refresh(this, new AdminStatsCallback(this)); }
    /**
     * With no signed-in user it stops with a message and never calls the server. getIdToken(false)
     * lets a cached token be reused, and one AdminStatsCallback object receives both success and
     * failure.
     */
    private void load(){ if(VpsAuth.getInstance().getCurrentUser()==null){status.setText("سجّل الدخول أولًا");return;} status.setText("جاري حساب الإحصائيات…"); AdminStatsCallback cb=new AdminStatsCallback(this); VpsAuth.getInstance().getCurrentUser().getIdToken(false).addOnSuccessListener(cb).addOnFailureListener(cb); }
    /**
     * optLong yields 0 for a missing key, so absent figures show as zero rather than failing; only
     * malformed JSON reaches the catch. A missing generatedAt shows "now"; otherwise each T
     * becomes a space and each Z becomes " UTC".
     */
    private void applyStats(String body){try{JSONObject s=new JSONObject(body); players.setText(f(s.optLong("totalPlayers"))); active.setText("آخر 24 ساعة: "+f(s.optLong("active24h"))+"\nآخر 7 أيام: "+f(s.optLong("active7d"))); banned.setText("الإجمالي: "+f(s.optLong("banned"))+"\nمؤقت: "+f(s.optLong("tempBanned"))+" | دائم: "+f(s.optLong("permBanned"))); staff.setText(f(s.optLong("staff"))+" حساب إداري"); gold.setText(f(s.optLong("totalGold"))+" ذهب"); purchases.setText(f(s.optLong("purchaseCount"))+" عملية\n"+f(s.optLong("purchaseGold"))+" ذهب مُسلّم"); rewards.setText(f(s.optLong("rewardCount"))+" إعلان\n"+f(s.optLong("rewardGold"))+" ذهب مكافآت"); String g=s.optString("generatedAt",""); updated.setText("آخر تحديث من السيرفر: "+(g.isEmpty()?"الآن":g.replace("T"," ").replace("Z"," UTC"))); status.setText("تم التحديث ✅");}catch(Exception e){status.setText("تعذر قراءة الإحصائيات");}}
    /**
     * A new formatter is made on each call, applying Arabic-locale number grouping to each figure.
     */
    private String f(long n){return NumberFormat.getNumberInstance(new Locale("ar")).format(n);}

    // Entry points invoked by the callback, runnable and listener classes of this screen.
    public static void handleVerified(AdminStatsActivity a,String role,boolean allowed,String detail){a.runOnUiThread(new JsonTaskRunner(a,allowed,role,7));}
    /**
     * Loading goes ahead only when allowed is true and the role is not "player"; otherwise a toast
     * is shown and the screen closes, so a denied user never sends the stats request.
     */
    public static void handleVerifyDenied(AdminStatsActivity a,boolean allowed,String role){ if(allowed && !"player".equals(role)) a.load(); else { GameToast.makeText(a,"غير مصرح",1).show(); a.finish(); } }
    /**
     * The request body is an empty JSON object, and the token from the result authorises it.
     */
    public static void handleLoadToken(AdminStatsActivity a,VpsTokenResult r){BackendHttp.postJson(BackendConfig.ADMIN_STATS_URL,"{}",r.getToken(),new StatsCallback(a));}
    public static void handleLoadError(AdminStatsActivity a,Exception e){a.status.setText("تعذر توثيق الحساب");}
    public static void applyStats(AdminStatsActivity a,String body){a.applyStats(body);}
    /**
     * An error message containing "403" is reported as a non-staff account; any other error gets
     * the generic load-failure text.
     */
    public static void showLoadFailure(AdminStatsActivity a,String e){a.status.setText(e.contains("403")?"الحساب ليس ضمن الإدارة":"تعذر تحميل الإحصائيات");}
    public static void handleBackClick(AdminStatsActivity a,View v){a.finish();}

    /**
     * Callback for the statistics request. Both outcomes move to the UI thread before touching views.
     */
    static class StatsCallback implements BackendHttp.Callback {
       final AdminStatsActivity activity;

       public StatsCallback(AdminStatsActivity activity) {
          this.activity = activity;
       }

       @Override
       public void ok(String body) {
          // ok and fail differ only in the last value passed to AdminStatsTask: 1 with the
          // response body, 0 with the error text.
          this.activity.runOnUiThread(new AdminStatsTask(this, body, 1));
       }

       @Override
       public void fail(String error) {
          this.activity.runOnUiThread(new AdminStatsTask(this, error, 0));
       }

       /**
        * These static helpers keep view updates inside the activity: handleOk parses and displays
        * the body, and handleFail shows the error text.
        */
       public static void handleOk(StatsCallback callback, String body) {
          AdminStatsActivity.applyStats(callback.activity, body);
       }

       public static void handleFail(StatsCallback callback, String error) {
          AdminStatsActivity.showLoadFailure(callback.activity, error);
       }
    }
}
