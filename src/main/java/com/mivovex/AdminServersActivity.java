/*
 * Builds an admin screen that lists game servers, creates new ones and opens or closes
 * registration per server. After building the form, onCreate refreshes admin roles, and
 * handlePermissionCheck finishes the screen unless roles were ready and include manage_server;
 * otherwise load requests "admin_list" from GameServersManager. Create and status changes each
 * send their own request, and on success they call load again so the cards match the server's
 * state. Request results reach the views only through runOnUiThread. Choosing manage stores the
 * server and season in ServerSession and then opens AdminPanelActivity.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.internal.ads.bj0;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminServersActivity extends Activity {
    private LinearLayout root;
    /**
     * Holds one card per server and is rebuilt from scratch on every renderServers call.
     */
    private LinearLayout items;
    private TextView status;
    private EditText name;
    private EditText maxPlayers;
    private EditText openDelayHours;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        build();
        verify();
    }

    private void build() {
        ScrollView scroll=new ScrollView(this);
        scroll.setBackgroundColor(0xFF071426);
        root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setPadding(22,28,22,50);
        root.addView(tv("إدارة السيرفرات",29,0xFFF0C24F));
        name=createInputField("اسم السيرفر — مثال S2 مملكة العرب",false); root.addView(name);
        maxPlayers=createInputField("الحد الأقصى للاعبين — 0 بلا حد",true); root.addView(maxPlayers);
        openDelayHours=createInputField("يفتح بعد كام ساعة — 0 الآن",true); root.addView(openDelayHours);
        Button create=new Button(this); create.setText("إنشاء سيرفر جديد"); create.setOnClickListener(new AdminServersClickListener(this,0)); root.addView(create);
        status=tv("",14,0xFF91D7FF); root.addView(status);
        items=new LinearLayout(this); items.setOrientation(LinearLayout.VERTICAL); root.addView(items);
        Button back=new Button(this); back.setText("العودة"); back.setOnClickListener(new AdminServersClickListener(this,1)); root.addView(back);
        scroll.addView(root); setContentView(scroll);
    }

    private void verify() {
        AdminRoleManager.refresh(this, new AdminServersCallback(this,2));
    }

    private void handlePermissionCheck(boolean ready) {
        if(!ready||!AdminRoleManager.hasPermission(this,"manage_server")){GameToast.makeText(this,"ليس لديك صلاحية إدارة السيرفرات",Toast.LENGTH_LONG).show();finish();return;}
        load();
    }

    private void load() {
        GameServersManager.call("admin_list",null,new AdminServersCallback(this,3));
    }

    /**
     * The list is cleared first so reloads never duplicate cards. On failure it stays empty with
     * an error message; a missing "servers" array leaves it empty with no message, and null
     * entries are skipped.
     */
    private void renderServers(JSONObject data,boolean ok) {
        items.removeAllViews();
        if(!ok||data==null){status.setText("تعذر تحميل السيرفرات");return;}
        JSONArray servers=data.optJSONArray("servers"); if(servers==null)return;
        for(int i=0;i<servers.length();i++){
            JSONObject server=servers.optJSONObject(i); if(server==null)continue;
            LinearLayout card=new LinearLayout(this); card.setOrientation(LinearLayout.VERTICAL); card.setPadding(8,12,8,12);
            // id and seasonId are captured per card and passed to the listener, with seasonId
            // defaulting to "season_1" when absent.
            final String id=server.optString("id");
            card.addView(tv(server.optString("name")+" — "+server.optString("status")+"\n"+server.optLong("players",0)+" لاعب",18,Color.WHITE));
            final String seasonId=server.optString("seasonId","season_1");
            Button manage=new Button(this); manage.setText("إدارة هذا السيرفر");
            manage.setOnClickListener(new ActionClickListener(this,id,seasonId,server,0));
            card.addView(manage);
            // Only the exact status "closed" counts as closed. Any other value shows the close
            // button, and onToggleStatusClick sends "open" when closed and "closed" otherwise.
            boolean closed="closed".equals(server.optString("status"));
            Button toggle=new Button(this); toggle.setText(closed?"فتح التسجيل":"إغلاق التسجيل");
            toggle.setOnClickListener(new FlaggedClickListener(this,id,closed,0));
            card.addView(toggle); items.addView(card);
        }
    }

    private void create() {
        String serverName=bj0.n(name);
        // Names shorter than two characters are rejected with a message and no request is sent.
        if(serverName.length()<2){status.setText("اكتب اسم السيرفر");return;}
        JSONObject payload=new JSONObject();
        // Put exceptions are ignored. Blank or invalid numbers arrive as 0, which the field hints
        // describe as no limit and opening now.
        try{payload.put("name",serverName);payload.put("maxPlayers",parseLongField(maxPlayers));payload.put("openDelayHours",parseLongField(openDelayHours));}catch(Exception ignored){}
        GameServersManager.call("create",payload,new AdminServersCallback(this,0));
    }

    /**
     * Trimmed text is parsed, so " 12 " gives 12, while empty or non-numeric text, such as "",
     * returns 0 instead of throwing.
     */
    private long parseLongField(EditText field) {
        try{ return Long.parseLong(field.getText().toString().trim()); }catch(Exception exception){ return 0; }
    }

    private void setStatus(String id,String next) {
        JSONObject payload=new JSONObject();
        try{payload.put("serverId",id);payload.put("status",next);}catch(Exception ignored){}
        // The result comes back through postStatusResult and handleStatusUpdate, which reloads the
        // list on success.
        GameServersManager.call("set_status",payload,new AdminServersCallback(this,1));
    }

    private TextView tv(String text,int size,int color){TextView view=new TextView(this);view.setText(text);view.setTextSize(size);view.setTextColor(color);view.setGravity(Gravity.CENTER);view.setPadding(10,12,10,12);return view;}
    private EditText createInputField(String hint,boolean numberInput){EditText input=new EditText(this);input.setHint(hint);input.setTextColor(Color.WHITE);input.setHintTextColor(0xFF8295A8);if(numberInput)input.setInputType(InputType.TYPE_CLASS_NUMBER);return input;}

    // Entry points invoked by the listener, callback and runnable classes of this screen.
    public static void postServersVerify(AdminServersActivity host,String uid,boolean ok,String err){host.runOnUiThread(new AdminServersRunnable(host,ok,2));}
    public static void handlePermissionCheck(AdminServersActivity host,boolean ok){host.handlePermissionCheck(ok);} 
    public static void postLoadResult(AdminServersActivity host,JSONObject data,boolean ok){host.runOnUiThread(new JsonTaskRunner(host,ok,data,5));} 
    public static void renderServers(AdminServersActivity host,JSONObject data,boolean ok){host.renderServers(data,ok);} 
    public static void postCreateResult(AdminServersActivity host,JSONObject data,boolean ok){host.runOnUiThread(new AdminServersRunnable(host,ok,1));} 
    public static void handleCreateResult(AdminServersActivity host,boolean ok){host.handleCreateResult(ok);} 
    public static void postStatusResult(AdminServersActivity host,JSONObject data,boolean ok){host.runOnUiThread(new AdminServersRunnable(host,ok,0));} 
    public static void handleStatusUpdate(AdminServersActivity host,boolean ok){host.handleStatusUpdate(ok);} 
    public static void onCreateClick(AdminServersActivity host,View v){host.create();} 
    public static void onBackClick(AdminServersActivity host,View v){host.finish();} 
    /**
     * The session is set before the panel starts so the panel works on the selected server; the
     * toast falls back to the id when the name is absent.
     */
    public static void onManageServerClick(AdminServersActivity host,String id,String seasonId,JSONObject server,View v){ServerSession.set(host,id,seasonId);GameToast.makeText(host,"تم اختيار "+server.optString("name",id)+" للإدارة",Toast.LENGTH_SHORT).show();host.startActivity(new Intent(host,AdminPanelActivity.class));} 
    public static void onToggleStatusClick(AdminServersActivity host,String id,boolean closed,View v){host.setStatus(id,closed?"open":"closed");} 

    /**
     * On success the list is reloaded so the new server appears; on failure the current list is
     * kept.
     */
    private void handleCreateResult(boolean ok){status.setText(ok?"تم إنشاء السيرفر وسيظهر للاعبين تلقائيًا ✅":"تعذر إنشاء السيرفر");if(ok)load();}
    /**
     * A successful update reloads the list, so the toggle label flips to match the new status.
     */
    private void handleStatusUpdate(boolean ok){status.setText(ok?"تم تحديث السيرفر ✅":"تعذر التحديث");if(ok)load();}
}
