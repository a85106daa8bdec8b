/*
 * Builds an admin screen for the current season's lifecycle and sends season actions to the
 * server. onCreate builds the views and then refreshes admin roles. handlePermissionStatus closes
 * the screen unless roles were ready and include manage_server; otherwise it requests the current
 * "status". Every action goes through call, which sends the action name and payload through
 * SeasonManager. Results are posted to the UI thread by postCallResult before handleCallResult
 * updates the session and views, and the start, end and new-season buttons first open a
 * confirmation dialog.
 */
package com.mivovex;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class AdminSeasonActivity extends Activity {
    private TextView info;
    private TextView status;
    private EditText displayDays;
    private CheckBox autoRestart;
    private Button load;
    private Button save;
    private Button start;
    private Button end;
    private Button restart;

    /**
     * build must run before verify, because the permission result and later renders write into the
     * view fields that build assigns.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        build();
        verify();
    }

    private void build() {
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(0xFF071426);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24,28,24,45);
        root.addView(tv("إدارة الموسم ونهاية السيرفر",28,0xFFF0C24F));
        info=tv("جاري تحميل حالة الموسم…",16,Color.WHITE); root.addView(info);
        // Numeric input keeps most entries parseable, but an empty field still fails to parse, and
        // call handles that case.
        displayDays=new EditText(this); displayDays.setHint("عدد أيام عرض الفائز"); displayDays.setInputType(InputType.TYPE_CLASS_NUMBER); displayDays.setTextColor(Color.WHITE); displayDays.setHintTextColor(0xFF8295A8); root.addView(displayDays);
        autoRestart=new CheckBox(this); autoRestart.setText("بدء موسم جديد تلقائيًا بعد انتهاء مدة العرض"); autoRestart.setTextColor(Color.WHITE); root.addView(autoRestart);
        save=new Button(this); save.setText("حفظ إعدادات نهاية الموسم"); save.setOnClickListener(new AdminSeasonClickListener(this,2)); root.addView(save);
        start=new Button(this); start.setText("فتح التسجيل وبدء الموسم الحالي"); start.setOnClickListener(new AdminSeasonClickListener(this,3)); root.addView(start);
        end=new Button(this); end.setText("إنهاء الموسم الآن وإعلان الفائز"); end.setOnClickListener(new AdminSeasonClickListener(this,4)); root.addView(end);
        restart=new Button(this); restart.setText("بدء موسم جديد الآن"); restart.setOnClickListener(new AdminSeasonClickListener(this,0)); root.addView(restart);
        status=tv("",14,0xFFF0C24F); root.addView(status); Button back=new Button(this); back.setText("العودة"); back.setOnClickListener(new AdminSeasonClickListener(this,1)); root.addView(back); scroll.addView(root); setContentView(scroll);
    }

    private void verify() {
        AdminRoleManager.refresh(this, new AdminSeasonCallback(this,0));
    }

    /**
     * A failed role refresh (ready false) is treated the same as a missing permission, so the
     * screen finishes before any season request is sent.
     */
    private void handlePermissionStatus(boolean ready) {
        if(!ready||!AdminRoleManager.hasPermission(this,"manage_server")){GameToast.makeText(this,"ليس لديك صلاحية إدارة الموسم",Toast.LENGTH_LONG).show();finish();return;}
        call("status");
    }

    /**
     * Only the "settings" action gets a payload; every other action sends an empty JSON object.
     */
    private void call(final String action) {
        JSONObject payload=new JSONObject();
        // Days are clamped to 0..30: "45" becomes 30 and "-5" becomes 0. Empty or non-numeric text
        // throws, so an error message is shown and nothing is sent.
        try{if("settings".equals(action)){payload.put("winnerDisplayDays",Math.max(0,Math.min(30,Long.parseLong(displayDays.getText().toString().trim()))));payload.put("autoRestart",autoRestart.isChecked());}}
        catch(Exception exception){status.setText("اكتب عدد أيام صحيح");return;}
        // The pending message is set before the request so the user sees progress until
        // handleCallResult replaces it.
        status.setText("جاري التنفيذ على السيرفر…"); SeasonManager.call(action,payload,new AdminSeasonCallback(this,2));
    }

    private void handleCallResult(boolean ok,JSONObject data) {
        // An empty seasonId leaves ServerSession unchanged; otherwise serverId falls back to the
        // current server. The views are re-rendered only on success.
        if(ok&&data!=null){String season=data.optString("seasonId",""); if(!season.isEmpty()) ServerSession.set(this,data.optString("serverId",ServerSession.currentServer()),season);render(data);status.setText("تم التنفيذ ✅");}
        else status.setText("تعذر تنفيذ الطلب");
    }

    private void render(JSONObject data) {
        // A missing status defaults to "active", which keeps the start and end buttons enabled.
        String state=data.optString("status","active");
        // Winner and alliance lines are appended only when "ended" is true.
        info.setText("الموسم: "+data.optLong("seasonNumber",1)+"\nالحالة: "+state(state)+"\nعدد اللاعبين: "+data.optLong("playerCount",0)+(data.optBoolean("ended",false)?"\nالفائز: "+data.optString("winnerName","")+"\nالتحالف: "+data.optString("allianceName",""):""));
        // These controls are overwritten from the server response after every successful call,
        // defaulting to 7 days and auto-restart off, so unsaved edits are replaced.
        displayDays.setText(""+data.optLong("winnerDisplayDays",7)); autoRestart.setChecked(data.optBoolean("autoRestart",false));
        // A finished season disables start and end; restart stays enabled so a new season can
        // still be started.
        start.setEnabled(!"finished".equals(state)); end.setEnabled(!"finished".equals(state));
    }

    /**
     * Known status codes map to display labels; any other value is shown unchanged.
     */
    private String state(String raw){if("active".equals(raw))return "جارٍ";if("scheduled".equals(raw))return "لم يبدأ";if("finished".equals(raw))return "منتهٍ";return raw;}
    private TextView tv(String text,int size,int color){TextView view=new TextView(this);view.setText(text);view.setTextSize(size);view.setTextColor(color);view.setGravity(Gravity.CENTER);view.setPadding(10,12,10,12);return view;}

    // Entry points invoked by the listener, callback and runnable classes of this screen.
    public static void postVerifyResult(AdminSeasonActivity host,String uid,boolean ok,String err){host.runOnUiThread(new AdminSettingsTask(host,ok,6));}
    public static void handlePermissionStatus(AdminSeasonActivity host,boolean ok){host.handlePermissionStatus(ok);} 
    /**
     * Server results may arrive off the UI thread, so they are posted through runOnUiThread before
     * any view is touched.
     */
    public static void postCallResult(AdminSeasonActivity host,JSONObject data,boolean ok){host.runOnUiThread(new JsonTaskRunner(host,ok,data,4));} 
    public static void handleCallResult(AdminSeasonActivity host,JSONObject data,boolean ok){host.handleCallResult(ok,data);} 
    public static void onSettingsClick(AdminSeasonActivity host,View v){host.call("settings");} 
    public static void startSeason(AdminSeasonActivity host){host.call("start");} 
    /**
     * This only opens a confirmation dialog and sends nothing; the same applies to the end-season
     * and new-season handlers below.
     */
    public static void onStartClick(AdminSeasonActivity host,View v){RoyalDialog.confirm(host,"بدء الموسم","سيتم فتح السيرفر للاعبين وبدء الموسم الحالي.","إلغاء","ابدأ",new AdminSeasonCallback(host,4));} 
    public static void endSeasonNow(AdminSeasonActivity host){host.call("end_now");} 
    public static void onEndSeasonClick(AdminSeasonActivity host,View v){RoyalDialog.confirm(host,"إنهاء الموسم","سيُغلق التسجيل وتُحفظ النتيجة ويُعلن صاحب مملكة العالم أو أعلى لاعب كفائز. هل أنت متأكد؟","إلغاء","إنهاء",new AdminSeasonCallback(host,3));} 
    public static void restartSeason(AdminSeasonActivity host){host.call("restart");} 
    public static void onNewSeasonClick(AdminSeasonActivity host,View v){RoyalDialog.confirm(host,"موسم جديد","سيبدأ موسم جديد ويعود تقدم السيرفر التنافسي للبداية، مع الاحتفاظ بقاعة الفاتحين. هل أنت متأكد؟","إلغاء","ابدأ",new AdminSeasonCallback(host,1));} 
    public static void onFinishClick(AdminSeasonActivity host,View v){host.finish();} 
}
