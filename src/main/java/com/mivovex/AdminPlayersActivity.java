/*
 * Admin screen for looking up a player by UID, setting whether that player may transfer purchased
 * gold, and applying or lifting temporary and permanent bans through one backend endpoint.
 * onCreate builds the whole view tree in code and then asks AdminRoleManager to refresh the role;
 * onPermissionChecked closes the screen when that check fails or manage_players is missing. Ban
 * and unban go through confirm, which validates input and shows a dialog, while lookup and the
 * gold-transfer save go straight to call. call disables the controls and sends one JSON request,
 * and RequestCallback posts the outcome to the UI thread, where success renders the reply and
 * failure shows a shortened error; both re-enable the controls.
 */
package com.mivovex;

import android.app.Activity;
import android.content.DialogInterface;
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

import com.google.android.gms.internal.ads.bj0;

import org.json.JSONObject;

public class AdminPlayersActivity extends Activity {
    /**
     * Every action posts to this same URL; the action name travels in the request body.
     */
    private static final String URL = BackendConfig.ADMIN_PLAYERS_URL;
    /**
     * info holds the rendered player state, while status carries progress, validation and error
     * text.
     */
    private TextView info, status;
    private EditText uid, reason, hours;
    private Button load, tempBan, permBan, unban;
    private Button saveGoldTransfer;
    /**
     * Set from the reply's goldTransferEnabled flag on every render, and sent as enabled when
     * saving.
     */
    private CheckBox goldTransferEnabled;

    /**
     * build must run before verify, because the role result path and every handler use the fields
     * that build assigns.
     */
    @Override public void onCreate(Bundle b) { super.onCreate(b); build(); verify(); }
    /**
     * confirm rejects a UID shorter than 8 characters, needs a reason of at least 3 characters
     * except for unban, and for ban_temp accepts 1 to 8760 hours (365 days), so "0" or "abc" stop
     * before any dialog opens. call parses hours again without a range check and relies on confirm
     * for that. render treats missing numeric fields as -1 and leaves their lines out, and it
     * defaults the transfer flag to true. clean tests 403 first, then SUPER_ADMIN_PROTECTED, then
     * 404, so the first match wins; any other message is cut to 180 characters. setEnabled never
     * touches the back button.
     */
    private void build(){ScrollView sc=new ScrollView(this);sc.setBackgroundColor(0xFF071426);LinearLayout l=new LinearLayout(this);l.setOrientation(LinearLayout.VERTICAL);l.setPadding(28,32,28,50);sc.addView(l); TextView t=tv("إدارة اللاعبين والحظر",27);t.setTextColor(0xFFF0C24F);l.addView(t); l.addView(tv("ابحث عن اللاعب بواسطة UID. كل حظر أو فك حظر يتم على السيرفر ويتسجل في Audit Log.",14)); uid=input("UID اللاعب"); uid.setInputType(InputType.TYPE_CLASS_TEXT); l.addView(uid); load=btn("عرض حالة اللاعب"); load.setOnClickListener(new AdminPlayersClickListener(this,0)); l.addView(load); info=tv("الحالة: —",17);info.setTextColor(0xFF91D7FF);l.addView(info); goldTransferEnabled=new CheckBox(this); goldTransferEnabled.setText("السماح لهذا اللاعب بتحويل الذهب المشترى"); goldTransferEnabled.setTextColor(0xFFFFFFFF); l.addView(goldTransferEnabled); saveGoldTransfer=btn("حفظ إعداد تحويل الذهب للاعب"); saveGoldTransfer.setOnClickListener(new AdminPlayersClickListener(this,1)); l.addView(saveGoldTransfer); reason=input("سبب الحظر / الملاحظة — مطلوب"); l.addView(reason); hours=input("مدة الحظر بالساعات — مثال 24"); hours.setInputType(InputType.TYPE_CLASS_NUMBER); l.addView(hours); tempBan=btn("حظر مؤقت"); tempBan.setOnClickListener(new AdminPlayersClickListener(this,2)); l.addView(tempBan); permBan=btn("حظر دائم"); permBan.setOnClickListener(new AdminPlayersClickListener(this,3)); l.addView(permBan); unban=btn("فك الحظر"); unban.setOnClickListener(new AdminPlayersClickListener(this,4)); l.addView(unban); status=tv("",15);status.setTextColor(0xFFF0C24F);l.addView(status); Button back=btn("العودة"); back.setOnClickListener(new AdminPlayersClickListener(this,5)); l.addView(back);setContentView(sc);}    private void verify(){ AdminRoleManager.refresh(this,new ResultRouter(7,this));} private void confirm(String a){ if(target().length()<8){status.setText("اكتب UID صحيح");return;} String r=bj0.n(reason); if(!"unban".equals(a)&&r.length()<3){status.setText("اكتب سبب الحظر");return;} if("ban_temp".equals(a)){try{long h=Long.parseLong(hours.getText().toString().trim()); if(h<1||h>8760){status.setText("المدة من ساعة إلى 8760 ساعة");return;}}catch(Exception e){status.setText("اكتب مدة صحيحة بالساعات");return;}} String txt="unban".equals(a)?"فك حظر هذا اللاعب؟":"ban_permanent".equals(a)?"حظر اللاعب نهائيًا؟":"حظر اللاعب مؤقتًا؟"; new LocalizedAlertDialogBuilder(this).setTitle("تأكيد").setMessage(txt).setNegativeButton("إلغاء",null).setPositiveButton("تأكيد",new PickerDialogClickListener(this,a,1)).show();} private void call(String a){ if(!ServerSession.hasAuth(this)){status.setText("سجّل دخول اللعبة أولًا");return;} setEnabled(false);status.setText("جاري التنفيذ على السيرفر…"); try{JSONObject o=new JSONObject();o.put("action",a);o.put("targetUid",target()); if("set_gold_transfer".equals(a)) o.put("enabled",goldTransferEnabled.isChecked()); else if(!"get".equals(a)){o.put("reason",reason.getText().toString().trim());if("ban_temp".equals(a)) o.put("hours",Long.parseLong(hours.getText().toString().trim()));} SupabaseGameApi.call(URL,o,new RequestCallback(this,a));}catch(Exception e){status.setText("تعذر تجهيز الطلب");setEnabled(true);}} private void render(String raw){try{JSONObject r=new JSONObject(raw);boolean b=r.optBoolean("banned",false);String t=r.optString("banType",""),rs=r.optString("reason",""),un=r.optString("banUntil",""); long gold=r.optLong("gold",-1); long transferable=r.optLong("purchasedGold",-1); long bonus=r.optLong("bonusGold",-1); int camp=r.optInt("campaignLevel",-1);goldTransferEnabled.setChecked(r.optBoolean("goldTransferEnabled",true));info.setText("الحالة: "+(b?"محظور":"نشط")+(t.isEmpty()?"":" | "+t)+(un.isEmpty()?"":"\nحتى: "+un)+(rs.isEmpty()?"":"\nالسبب: "+rs)+(gold>=0?"\nإجمالي الذهب: "+gold:"")+(transferable>=0?"\nالذهب المشترى القابل للتحويل: "+transferable:"")+(bonus>=0?"\nالذهب المجاني غير القابل للتحويل: "+bonus:"")+(camp>=0?"\nالمرحلة: "+camp:"")+"\nتحويل الذهب: "+(goldTransferEnabled.isChecked()?"مسموح":"موقوف"));}catch(Exception e){info.setText("تم التنفيذ");}} private String target(){return bj0.n(uid);} private void setEnabled(boolean e){uid.setEnabled(e);reason.setEnabled(e);hours.setEnabled(e);load.setEnabled(e);tempBan.setEnabled(e);permBan.setEnabled(e);unban.setEnabled(e);goldTransferEnabled.setEnabled(e);saveGoldTransfer.setEnabled(e);} private String clean(String m){if(m==null)return "خطأ غير معروف";if(m.contains("403"))return "ليس لديك صلاحية إدارة اللاعبين";if(m.contains("SUPER_ADMIN_PROTECTED"))return "لا يمكن حظر Super Admin";if(m.contains("404"))return "اللاعب غير موجود";return m.length()>180?m.substring(0,180):m;} private EditText input(String h){EditText e=new EditText(this);e.setHint(h);e.setTextColor(0xFFFFFFFF);e.setHintTextColor(0xFF8295A8);e.setPadding(16,14,16,14);return e;} private TextView tv(String s,int z){TextView v=new TextView(this);v.setText(s);v.setTextSize(z);v.setTextColor(0xFFFFFFFF);v.setGravity(Gravity.CENTER);v.setPadding(10,14,10,14);return v;} private Button btn(String s){Button b=new Button(this);b.setText(s);b.setAllCaps(false);b.setTextSize(16);return b;}

    // Entry points invoked by the listener, router, task and callback classes of this screen.
    public static void onGetClick(AdminPlayersActivity p,View v){p.call("get");}
    /**
     * Goes straight to call, so no dialog, reason check or UID length check applies here.
     */
    public static void onSetGoldTransferClick(AdminPlayersActivity p,View v){p.call("set_gold_transfer");}
    /**
     * Ban changes pass through confirm, which validates the input and asks before anything is
     * sent.
     */
    public static void onTempBanClick(AdminPlayersActivity p,View v){p.confirm("ban_temp");}
    public static void onPermanentBanClick(AdminPlayersActivity p,View v){p.confirm("ban_permanent");}
    public static void onUnbanClick(AdminPlayersActivity p,View v){p.confirm("unban");}
    /**
     * The back button still works during a pending request, because setEnabled never disables it.
     */
    public static void onBackClick(AdminPlayersActivity p,View v){p.finish();}
    /**
     * The follow-up is posted with runOnUiThread; role and msg are not used here.
     */
    public static void onRoleResult(AdminPlayersActivity p,String role,boolean ok,String msg){p.runOnUiThread(new AdminSettingsTask(p,ok,4));}
    /**
     * A failed refresh and a missing manage_players permission both end the screen after a long
     * toast.
     */
    public static void onPermissionChecked(AdminPlayersActivity p,boolean ok){if(!ok||!AdminRoleManager.hasPermission(p,"manage_players")){GameToast.makeText(p,"ليس لديك صلاحية إدارة اللاعبين",Toast.LENGTH_LONG).show();p.finish();}}
    /**
     * Sends the action string unchanged; the dialog d and button w are ignored.
     */
    public static void onConfirmClick(AdminPlayersActivity p,String a,DialogInterface d,int w){p.call(a);}
    /**
     * render parses the JSON text again, then the status distinguishes a plain lookup from a
     * change, and the controls are enabled again.
     */
    public static void runOkUi(AdminPlayersActivity p,JSONObject r,String a){p.render(r.toString());p.status.setText("get".equals(a)?"تم تحميل الحالة ✅":"تم تنفيذ العملية وتسجيلها ✅");p.setEnabled(true);}
    /** The failure side of RequestCallback. */
    interface PlayersCallback { static void showMessage(PlayersCallback c,String m){AdminPlayersActivity p=((RequestCallback)c).activity;p.status.setText(p.clean(m));p.setEnabled(true);} }

    /**
     * Callback for every player action. Both outcomes move to the UI thread before touching views.
     */
    static class RequestCallback implements SupabaseGameApi.Callback, AdminPlayersActivity.PlayersCallback {
       /**
        * Activity whose views both outcomes update; it is held for as long as the request runs.
        */
       final AdminPlayersActivity activity;
       /**
        * Kept so the success path can choose between the lookup status text and the change status
        * text.
        */
       final String action;

       public RequestCallback(AdminPlayersActivity activity, String action) {
          this.activity = activity;
          this.action = action;
       }

       @Override
       public void ok(JSONObject r) {
          // The reply object and the action name are handed to the posted runnable together.
          this.activity.runOnUiThread(new ActionRunnable2(4, this, r, this.action));
       }

       @Override
       public void fail(String m) {
          // The raw message is forwarded as is; PlayersCallback.showMessage is the path that maps
          // it through clean and re-enables the controls.
          this.activity.runOnUiThread(new DispatchRunnable(this, 8, m));
       }

       /**
        * Static bridge from the posted runnable back to the activity's success handling.
        */
       public static void runOkUi(RequestCallback callback, JSONObject r, String action) {
          AdminPlayersActivity.runOkUi(callback.activity, r, action);
       }
    }
}
