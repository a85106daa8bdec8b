/*
 * Shows the game's server list and lets the player enter a server, request an activation email, or
 * start a new membership. onCreate builds a layered view and calls load, which sends the "list"
 * action through GameServersManager. onServersLoaded then renders and caches the list, or falls
 * back to the cached copy or a placeholder card and schedules up to three delayed follow-up tasks
 * in a row. The static bridge methods take the activity explicitly and forward to private methods,
 * and the post* ones switch to the UI thread first. All delayed work goes through one main-thread
 * handler that onDestroy empties.
 */
package com.mivovex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerSelectActivity extends Activity {
    /**
     * Key under which the last good "list" response is stored as a JSON string in the "servers"
     * preferences file.
     */
    private static final String CACHE = "server_list_cache";
    private LinearLayout list, serverArea; private TextView status; private Button retry;
    /**
     * attempts counts consecutive failed list loads and picks the delay before the next follow-up;
     * loading blocks a second "list" call while one is pending.
     */
    private int attempts = 0; private boolean loading = false;
    /**
     * Bound to the main looper so delayed tasks touch views on the UI thread; onDestroy removes
     * its callbacks so none run after the activity is gone.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * finishAffinity closes this activity and every activity below it in the task with the same
     * affinity, so back leaves the app instead of returning to a previous screen.
     */
    @SuppressLint("GestureBackNavigation") @Override public void onBackPressed() { finishAffinity(); }
    @Override public void onCreate(Bundle b) { super.onCreate(b); build(); load(); }
    @Override public void onDestroy() { handler.removeCallbacksAndMessages(null); super.onDestroy(); }

    /**
     * Stacks three full-size layers in a FrameLayout: background image, a semi-transparent dark
     * overlay (alpha 0xB0), then the scrolling column. The -1 and -2 sizes are MATCH_PARENT and
     * WRAP_CONTENT. serverArea is the only part rebuilt later; the header, status line and retry
     * button stay for the activity's life.
     */
    private void build() {
        FrameLayout root = new FrameLayout(this);
        ImageView bg = new ImageView(this); RemoteStyleAssets.apply(bg, R.drawable.bg_molook_world); bg.setScaleType(ImageView.ScaleType.CENTER_CROP); root.addView(bg, new FrameLayout.LayoutParams(-1,-1));
        View dark = new View(this); dark.setBackgroundColor(0xB0061220); root.addView(dark, new FrameLayout.LayoutParams(-1,-1));
        ScrollView sv = new ScrollView(this); list = new LinearLayout(this); list.setOrientation(LinearLayout.VERTICAL); list.setPadding(24,32,24,55);
        TextView title = tv("ملوك العالم", 34, 0xFFFFC94F); title.setTypeface(Typeface.DEFAULT_BOLD); title.setShadowLayer(8,0,2,0xFF000000); list.addView(title);
        TextView sub = tv("سيرفرات ملوك", 23, 0xFFFFFFFF); list.addView(sub); list.addView(tv("نفس الحساب • كل سيرفر عالم مستقل بقرى وموارد وجيش وتحالفات منفصلة", 13, 0xFFC2D7EA));
        Button test = new Button(this); test.setText("اختبار السيرفرات"); test.setOnClickListener(new ServerSelectClickDispatcher(this, 0)); list.addView(test);
        status = tv("جاري تحميل السيرفرات…", 15, 0xFF91D7FF); list.addView(status);
        retry = new Button(this); retry.setText("إعادة الاتصال"); retry.setVisibility(View.GONE); retry.setOnClickListener(new ServerSelectClickDispatcher(this, 1)); list.addView(retry);
        serverArea = new LinearLayout(this); serverArea.setOrientation(LinearLayout.VERTICAL); list.addView(serverArea);
        sv.addView(list); root.addView(sv, new FrameLayout.LayoutParams(-1,-1)); setContentView(root);
    }
    /**
     * Static bridges taking the activity as an argument; each forwards to the matching private
     * method on that instance.
     */
    static void openServerTest(ServerSelectActivity a, View v) { a.launchServerTest(v); }
    static void onRetryClicked(ServerSelectActivity a, View v) { a.retryLoad(v); }
    private void launchServerTest(View v) { startActivity(new Intent(this, ServerTestActivity.class)); }
    /**
     * Resetting attempts makes a manual retry start the back-off schedule over.
     */
    private void retryLoad(View v) { attempts = 0; load(); }
    private void load() {
        // The loading guard turns overlapping taps and scheduled follow-ups into no-ops until
        // onServersLoaded clears the flag. The status text differs between the first try (attempts
        // 0) and later ones.
        if (loading) return; loading = true; status.setText(attempts == 0 ? "جاري مزامنة السيرفرات…" : "تحديث بيانات السيرفرات…"); retry.setVisibility(View.GONE);
        GameServersManager.call("list", null, new ServerSelectCallback(this, 1));
    }
    /**
     * Hands the result to runOnUiThread, because onServersLoaded changes views and must not run on
     * the thread the result arrived on.
     */
    static void postServersResult(ServerSelectActivity a, JSONObject data, boolean ok) { a.runOnUiThread(new ServerSelectResultTask(a, ok, data, 1)); }
    static void onServersLoaded(ServerSelectActivity a, JSONObject data, boolean ok) { a.onServersLoaded(data, ok); }
    static void invokeLoadServers(ServerSelectActivity a) { a.load(); }
    /**
     * Accepts a response only if it is ok and holds a non-empty "servers" array. That response is
     * cached and rendered, and attempts goes back to 0. On any other outcome, cards come from the
     * cache, or a placeholder card is shown only when serverArea is still empty, so cards already
     * on screen survive a later failure. Delays after the increment: attempts 1 gives 15000 ms, 2
     * gives 30000 ms, 3 gives 60000 ms, and at 4 nothing is scheduled until retry is tapped.
     */
    private void onServersLoaded(JSONObject data, boolean ok) {
            loading = false;
            if (ok && data != null && data.optJSONArray("servers") != null && data.optJSONArray("servers").length() > 0) { attempts = 0; saveCache(data); renderServers(data,false); }
            else {
                JSONObject cached = readCache();
                if (cached != null) renderServers(cached,true); else if (serverArea.getChildCount()==0) renderFallback();
                attempts++; status.setText("وضع اتصال احتياطي • تتم المزامنة في الخلفية"); retry.setVisibility(View.VISIBLE);
                if (attempts <= 3) { long delay = attempts == 1 ? 15000 : (attempts == 2 ? 30000 : 60000); handler.postDelayed(new ServerSelectTask(this, 1), delay); }
            }
    }
    /**
     * Returns null both when nothing was stored (the default is empty) and when the stored text
     * fails to parse as JSON.
     */
    private JSONObject readCache() { try { String s = getSharedPreferences("servers", MODE_PRIVATE).getString(CACHE,""); return s.isEmpty() ? null : new JSONObject(s); } catch (Exception e) { return null; } }
    /**
     * Builds one hard-coded server entry and renders it as a card; any exception is swallowed,
     * leaving serverArea empty.
     */
    private void renderFallback() { serverArea.removeAllViews(); try { JSONObject s = new JSONObject(); s.put("id","s1"); s.put("name","سيرفر ملوك S1"); s.put("status","open"); s.put("seasonId","season_1"); s.put("canJoin",true); s.put("players",0); s.put("maxPlayers",0); addServerCard(s, ServerSession.get(this),0); } catch(Exception ignored) {} }
    /**
     * Unknown or missing status values, including "open", fall through to the last label.
     */
    private String label(String s){ return "scheduled".equals(s)?"قريبًا":"closed".equals(s)?"مغلق":"ended".equals(s)?"انتهى الموسم":"full".equals(s)?"ممتلئ":"مفتوح"; }
    /**
     * Rebuilds serverArea from scratch and falls back to the placeholder when the array is missing
     * or empty. Null entries are skipped but keep their index, so the tint cycle follows array
     * position.
     */
    private void renderServers(JSONObject data, boolean cache){
        serverArea.removeAllViews(); JSONArray a=data.optJSONArray("servers"); if(a==null||a.length()==0){renderFallback();return;} String current=ServerSession.get(this);
        for(int i=0;i<a.length();i++){JSONObject s=a.optJSONObject(i); if(s!=null)addServerCard(s,current,i);} status.setText(cache?"عرض آخر بيانات محفوظة • جاري التحديث في الخلفية":"متصل بالسيرفر ✅");
    }
    private void saveCache(JSONObject d) { getSharedPreferences("servers", MODE_PRIVATE).edit().putString(CACHE, d.toString()).apply(); }
    private void addServerCard(JSONObject s, String currentId, int index) {
        // activated is true when no email activation is needed or activationStatus is "activated".
        // current also requires a matching id and joined. Example: emailActivationRequired true,
        // activationStatus "pending", no serverAvailable and canJoin true gives sendAvailable
        // true, so the button is enabled and sends activation.
        String id=s.optString("id"), name=s.optString("name","سيرفر"), st=s.optString("status","open"), season=s.optString("seasonId","season_1"); boolean canJoin=s.optBoolean("canJoin",true), joined=s.optBoolean("joined",false), needEmail=s.optBoolean("emailActivationRequired",false), sendAvailable=s.optBoolean("serverAvailable",canJoin); String activationState=s.optString("activationStatus","not_required"), emailMasked=s.optString("activationEmailMasked",""); boolean activated=!needEmail||"activated".equals(activationState); boolean current=id.equals(currentId)&&joined&&activated; long players=s.optLong("players",0), max=s.optLong("maxPlayers",0); String startAt=s.optString("opensAt",s.optString("startedAt",""));
        // The selected state follows only the id match, while the "inside now" text below also
        // needs joined and activated.
        FrameLayout card=new FrameLayout(this); WarTheme.applyBlock(card,3); card.setSelected(id.equals(currentId)); card.setClipToOutline(true);
        // Alpha and shade cycle by index modulo 3, so index 0 uses 0.42, index 1 uses 0.30, index
        // 2 uses 0.36, and index 3 returns to 0.42. The image is capped at 310 px high.
        ImageView img=new ImageView(this); RemoteStyleAssets.apply(img,R.drawable.bg_molook_world); img.setScaleType(ImageView.ScaleType.CENTER_CROP); img.setAlpha(index%3==0?.42f:index%3==1?.30f:.36f); card.addView(img,new FrameLayout.LayoutParams(-1,310));
        View shade=new View(this); shade.setBackgroundColor(index%3==0?0x6A061526:(index%3==1?0x7A1A0B28:0x74102020)); card.addView(shade,new FrameLayout.LayoutParams(-1,-1));
        LinearLayout c=new LinearLayout(this); c.setOrientation(LinearLayout.VERTICAL); c.setPadding(20,18,20,18); card.addView(c,new FrameLayout.LayoutParams(-1,-2));
        LinearLayout.LayoutParams cp=new LinearLayout.LayoutParams(-1,-2); cp.setMargins(0,14,0,8); serverArea.addView(card,cp);
        TextView t=tv(name+(id.equals(currentId)?"  ★":""),21,0xFFFFD36B); t.setTypeface(Typeface.DEFAULT_BOLD); t.setShadowLayer(5,0,2,0xFF000000); c.addView(t);
        TextView d=tv(id.toUpperCase(Locale.ROOT)+"     الحالة: "+label(st)+"     👥 "+players+(max>0?" / "+max:"")+"\n"+prettySeason(season)+(startAt.isEmpty()?"":"     بدء السيرفر: "+prettyTime(startAt)),14,0xFFF2F5F8); d.setShadowLayer(4,0,1,0xFF000000); c.addView(d);
        c.addView(tv(current?"● أنت داخل هذا السيرفر الآن":(needEmail&&!activated?"📧 فعّل عضويتك من البريد"+(emailMasked.isEmpty()?"":" • "+emailMasked):(joined?"● لديك مملكة محفوظة على هذا السيرفر":(canJoin?"● سيرفر جديد لك — تبدأ من الصفر":"● غير متاح حاليًا"))),13,current?0xFF82F29A:(needEmail&&!activated?0xFF82F29A:(joined||canJoin?0xFF82F29A:0xFFFF8B7B))));
        // Enabled when current, when activation is pending and sendAvailable holds, or otherwise
        // when canJoin holds. A click sends activation only while activation is pending; every
        // other enabled state, including current, goes to join.
        Button b=new Button(this); b.setText(current?"دخول • أنت هنا":(needEmail&&!activated?(sendAvailable?"📧 إرسال / إعادة إرسال رابط التفعيل":"السيرفر غير متاح"):(canJoin?(joined?"دخول مملكتي":"بدء جديد على السيرفر"):"السيرفر غير متاح"))); b.setEnabled(current||(needEmail&&!activated?sendAvailable:canJoin)); if(b.isEnabled()) RoyalUi.green(b); else RoyalUi.button(b); b.setOnClickListener(v->{ if(needEmail&&!activated) sendActivation(id); else join(id,season); }); c.addView(b);
        if(needEmail&&!activated){Button emailHelp=new Button(this); emailHelp.setText("البريد غير صحيح؟ تسجيل عضوية جديدة ببريد صحيح"); RoyalUi.button(emailHelp); emailHelp.setOnClickListener(new MultiArgClickListener(11,this,id,season)); c.addView(emailHelp);}
    }
    /**
     * A blank season becomes "season_1". Without auth, the chosen server is saved before
     * LoginActivity opens with CLEAR_TOP, and this screen finishes so it is not left underneath.
     */
    private void join(String id,String season){ ServerSession.ensure(this); String sn=season==null||season.isEmpty()?"season_1":season; if(!ServerSession.hasAuth(this)){ ServerSession.set(this,id,sn); Intent i=new Intent(this,LoginActivity.class); i.putExtra("serverSelected",true); i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); startActivity(i); finish(); return; } joinNow(id,sn); }
    private void joinNow(String id,String season){
        // If put fails the request still goes out with an empty payload; the retry button is
        // hidden while the join is pending.
        JSONObject p=new JSONObject(); try{p.put("serverId",id);}catch(Exception ignored){} status.setText("جاري دخول السيرفر…"); retry.setVisibility(View.GONE); GameServersManager.call("join",p,new MultiActionListener(this,id,season,0));
    }
    static void postJoinResult(ServerSelectActivity a,String id,String season,JSONObject data,boolean ok){ a.runOnUiThread(new ServerSelectRunnable(a,id,season,data,ok)); }
    static void onJoinResult(ServerSelectActivity a,String id,String season,JSONObject data,boolean ok){ a.onJoinResult(id,season,data,ok); }
    static void postJoinRetry(ServerSelectActivity a){ a.runOnUiThread(new ServerSelectTask(a,0)); }
    static void openCityAfterJoin(ServerSelectActivity a){ a.openCityIfActive(); }
    /**
     * Success needs both ok and joined true in the response. The session's scoped runtime is
     * cleared before the new server id and joined flag are written, then village and kingdom
     * context are cleared and push registration is renewed. The last step refreshes ServerUiConfig
     * and hands it a ServerSelectTask with code 2.
     */
    private void onJoinResult(String id,String season,JSONObject data,boolean ok){
            if(ok&&data!=null&&data.optBoolean("joined",false)){String s=data.optString("seasonId",season==null||season.isEmpty()?"season_1":season);
                ServerSession.clearScopedRuntime(this);
                ServerSession.set(this,id,s);
                ServerSession.markJoined(this,true);
                ActiveVillage.clear(this);
                WorldKingdomContext.clear(this);
                PushNotifications.registerCurrent(getApplicationContext());
                ServerUiConfig.refresh(this,new ServerSelectTask(this,2));
            }
            else if(data!=null&&data.optBoolean("emailActivationRequired",false)){status.setText("📧 فعّل عضويتك من البريد أولًا"+(data.optString("emailMasked","").isEmpty()?"":" • "+data.optString("emailMasked","")));handler.postDelayed(new ServerSelectTask(this,1),800);}
            else{status.setText("قائمة السيرفرات تعمل، لكن تعذر تجهيز بيانات اللعب مؤقتًا. حاول الدخول مرة أخرى.");retry.setVisibility(View.VISIBLE);}
    }
    /**
     * Skipped while finishing. NEW_TASK with CLEAR_TASK makes the city screen the only activity in
     * a fresh task, so back cannot reach this list.
     */
    private void openCityIfActive(){if(!isFinishing()){Intent i=new Intent(this,ModularCityActivity.class);i.putExtra("serverSelected",true);i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);startActivity(i);finish();}}
    private void newMembership(String id,String season){
        new LocalizedAlertDialogBuilder(this).setTitle("عضوية جديدة")
        .setMessage("استخدم هذا الخيار فقط لو البريد المسجل في حسابك غير صحيح. سيتم تسجيل الخروج من الحساب الحالي وإنشاء عضوية جديدة ببريد صحيح على هذا السيرفر.")
        .setNegativeButton("إلغاء",null).setPositiveButton("متابعة",new DialogClickDispatcher(this,id,season,1)).show();
    }
    static void onServerClick(ServerSelectActivity a,String id,String season,View v){ a.newMembership(id,season); }
    static void confirmNewMembership(ServerSelectActivity a,String id,String season,DialogInterface d,int w){ a.confirmNewMembership(id,season); }
    /**
     * The whole session is cleared before the chosen server is stored, so LoginActivity opens in
     * account-creation mode with only this selection kept.
     */
    private void confirmNewMembership(String id,String season){ServerSession.clear(this);ServerSession.set(this,id,season==null||season.isEmpty()?"season_1":season);Intent i=new Intent(this,LoginActivity.class);i.putExtra("createAccount",true);i.putExtra("serverSelected",true);i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);startActivity(i);finish();}
    /**
     * No loading guard applies here, so repeated taps send repeated requests.
     */
    private void sendActivation(String id){try{JSONObject p=new JSONObject();p.put("serverId",id);status.setText("جاري إرسال رابط التفعيل…");GameServersManager.call("send_activation",p,new ServerSelectCallback(this,0));}catch(Exception e){status.setText("تعذر إرسال رابط التفعيل.");}}
    static void postActivationResult(ServerSelectActivity a,JSONObject data,boolean ok){ a.runOnUiThread(new ServerSelectResultTask(a,ok,data,0)); }
    static void onActivationResult(ServerSelectActivity a,JSONObject data,boolean ok){ a.onActivationResult(data,ok); }
    /**
     * On success, a code 1 task is posted after 1500 ms. On failure, a missing data object is
     * treated as an empty error code, and only NO_VALID_EMAIL gets its own message.
     */
    private void onActivationResult(JSONObject data,boolean ok){if(ok&&data!=null){String masked=data.optString("emailMasked","");status.setText(data.optBoolean("activated",false)?"✅ البريد مفعّل بالفعل":("✅ تم تجهيز رابط التفعيل"+(masked.isEmpty()?"":" إلى "+masked)+" — افتح بريدك ثم ارجع واضغط دخول."));handler.postDelayed(new ServerSelectTask(this,1),1500);}else{String err=data==null?"":data.optString("error","");status.setText("NO_VALID_EMAIL".equals(err)?"البريد المسجل غير صالح. استخدم «تسجيل عضوية جديدة» ببريد صحيح.":"تعذر إرسال رابط التفعيل الآن — حاول مرة أخرى.");}}
    /**
     * Only the "season_" prefix is removed, so "season_3" shows as 3 after the word for season.
     */
    private String prettySeason(String s){return "الموسم "+s.replace("season_","");}
    /**
     * SimpleDateFormat's Z pattern expects offsets without a colon, so a trailing Z becomes +0000
     * and an ending like +03:00 becomes +0300. A dot anywhere in the input selects the pattern
     * with milliseconds. If parsing fails, the raw text is shown with T replaced by a space and Z
     * removed.
     */
    private String prettyTime(String iso){try{String x=iso.endsWith("Z")?iso.substring(0,iso.length()-1)+"+0000":iso.replaceAll("([+-]\\d\\d):(\\d\\d)$","$1$2");SimpleDateFormat in=new SimpleDateFormat(iso.contains(".")?"yyyy-MM-dd'T'HH:mm:ss.SSSZ":"yyyy-MM-dd'T'HH:mm:ssZ",Locale.US);SimpleDateFormat out=new SimpleDateFormat("dd/MM/yyyy  HH:mm",Locale.getDefault());return out.format(in.parse(x));}catch(Exception e){return iso.replace("T"," ").replace("Z","");}}
    /**
     * setTextSize with one argument treats the size as sp; every label built here is centered with
     * the same padding.
     */
    private TextView tv(String s,int sp,int color){TextView t=new TextView(this);t.setText(s);t.setTextSize(sp);t.setTextColor(color);t.setGravity(Gravity.CENTER);t.setPadding(12,10,12,10);return t;}
}
