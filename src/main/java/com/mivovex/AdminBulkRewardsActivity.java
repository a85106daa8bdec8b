/*
 * Admin screen for granting gold, resources and troops to every player on the current server at
 * once. It builds a form of numeric inputs, then checks through AdminRoleManager that the admin
 * holds the manage_server permission. It loads a player count as soon as that check passes. The
 * preview and send buttons post JSON to the bulk-grant endpoint, and sending first goes through a
 * confirmation dialog. While a request is pending, every control is disabled; RequestCallback
 * brings the reply back to the UI thread, where the status line is updated and the controls are
 * enabled again.
 */
package com.mivovex;

import android.app.Activity;
import android.content.DialogInterface;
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

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class AdminBulkRewardsActivity extends Activity {
    /**
     * Each key is also the JSON field name sent with a grant request. Insertion order keeps the
     * fields in the same order as the form.
     */
    private final LinkedHashMap<String, EditText> amountInputs = new LinkedHashMap<>();
    private CheckBox allVillages;
    private EditText message;
    private Button preview, send;
    private TextView status;

    /**
     * build must run before verify, because a passed permission check calls call("preview"), which
     * writes to status and toggles the views created in build.
     */
    @Override public void onCreate(Bundle state) { super.onCreate(state); build(); verify(); }

    private void build() {
        ScrollView scroll = new ScrollView(this); scroll.setBackgroundColor(0xFF071426);
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 28, 24, 50);
        root.addView(label("🎁 مكافآت جماعية لكل اللاعبين", 27, 0xFFF0C24F));
        root.addView(label("الذهب يضاف للحساب. الموارد والجيوش تضاف للعاصمة افتراضيًا، ويمكن اختيار كل القرى.", 14, Color.WHITE));
        add(root, "gold", "ذهب لكل لاعب");
        add(root, "food", "قمح"); add(root, "wood", "خشب"); add(root, "stone", "حجر"); add(root, "iron", "حديد");
        root.addView(label("⚔ جيوش لكل لاعب", 18, 0xFFFFD36B));
        add(root, "infantry", "مشاة"); add(root, "archers", "رماة"); add(root, "cavalry", "فرسان"); add(root, "artilleryCannons", "مدافع");
        allVillages = new CheckBox(this); allVillages.setText("إضافة الموارد والجيوش إلى كل قرى اللاعب بدل العاصمة فقط"); allVillages.setTextColor(Color.WHITE); root.addView(allVillages);
        message = new EditText(this); message.setHint("رسالة الهدية التي تصل للاعبين"); message.setText("هدية من إدارة ملوك العالم — بالتوفيق للجميع 👑"); message.setTextColor(Color.WHITE); message.setHintTextColor(0xFF8295A8); RoyalUi.input(message); root.addView(message, new LinearLayout.LayoutParams(-1,dp(58)));
        preview = button("عرض عدد اللاعبين"); preview.setOnClickListener(new AdminBulkRewardsClickListener(this,0)); root.addView(preview);
        send = button("توزيع الهدية الآن"); RoyalUi.green(send); send.setOnClickListener(new AdminBulkRewardsClickListener(this,1)); root.addView(send);
        status = label("", 15, 0xFFF0C24F); root.addView(status);
        Button back = button("العودة"); back.setOnClickListener(new AdminBulkRewardsClickListener(this,2)); root.addView(back);
        scroll.addView(root); setContentView(scroll);
    }

    /**
     * Every amount starts at "0" and uses a plain number input type, so the keyboard offers no
     * minus sign.
     */
    private void add(LinearLayout root, String key, String hint) { EditText input = new EditText(this); input.setHint(hint); input.setInputType(InputType.TYPE_CLASS_NUMBER); input.setText("0"); input.setTextColor(Color.WHITE); input.setHintTextColor(0xFF8295A8); RoyalUi.input(input); root.addView(input,new LinearLayout.LayoutParams(-1,dp(54))); amountInputs.put(key,input); }
    // Refreshes the admin role; only admins with the manage_server permission may stay on this screen.
    private void verify(){AdminRoleManager.refresh(this,new ResultRouter(3,this));}
    /**
     * The summary and error text are dropped; only the ok flag is handed to AdminSettingsTask,
     * which runs on the UI thread.
     */
    private void postVerifyResult(String summary, boolean ok, String error) {
        runOnUiThread(new AdminSettingsTask(this, ok, 0));
    }
    /**
     * A failed refresh or a missing permission shows a toast and closes the screen. Otherwise the
     * target player count is fetched right away.
     */
    public static void permissionChecked(AdminBulkRewardsActivity a, boolean ok) {
        if (!ok || !AdminRoleManager.hasPermission(a, "manage_server")) {
            GameToast.makeText(a, "ليس لديك صلاحية توزيع مكافآت جماعية", Toast.LENGTH_LONG).show(); a.finish(); return;
        }
        a.call("preview");
    }
    private void confirm() {
        // readAmount never returns a negative value, so a positive total means at least one field
        // is above zero. For example, gold 0 and food 500 give 500, which passes.
        long total = 0; for (String k : amountInputs.keySet()) total += readAmount(k);
        if (total <= 0) { status.setText("اكتب قيمة واحدة على الأقل أكبر من صفر"); return; }
        new LocalizedAlertDialogBuilder(this).setTitle("تأكيد الهدية الجماعية")
            .setMessage("سيتم تطبيق الهدية على كل لاعبي السيرفر الحالي. هل تريد التنفيذ الآن؟")
            .setNegativeButton("إلغاء",null).setPositiveButton("توزيع",new AdminDialogClickListener(this,0)).show();
    }
    /**
     * All controls are disabled before the request so that a second request cannot start. They
     * come back through deliverOk, deliverFail or the catch below. A preview sends only the
     * action, while a grant also sends every amount, the allVillages flag and the trimmed message.
     */
    private void call(String action){ setEnabled(false); status.setText("جاري الاتصال بالسيرفر…"); try{
        JSONObject body=new JSONObject(); body.put("action",action);
        if("grant".equals(action)){for(String k:amountInputs.keySet())body.put(k,readAmount(k));body.put("allVillages",allVillages.isChecked());body.put("message",message.getText().toString().trim());}
        SupabaseGameApi.call(BackendConfig.ADMIN_BULK_GRANT_URL,body,new RequestCallback(this,action));
    }catch(Exception e){status.setText("تعذر تجهيز الطلب");setEnabled(true);}} 
    /**
     * The player count comes from the reply's players field and shows 0 when that field is absent.
     */
    private void deliverOk(String action,JSONObject d){ if("preview".equals(action)) status.setText("عدد اللاعبين المستهدفين: "+d.optInt("players",0)); else status.setText("✅ تم توزيع الهدية على "+d.optInt("players",0)+" لاعب"); setEnabled(true);}    
    private void deliverFail(String m){status.setText("تعذر التنفيذ: "+RoyalDialog.friendlyProblem(m));setEnabled(true);}    
    /**
     * Blank or non-numeric text, or a number too large for a long, reads as 0, and a negative
     * value such as "-5" is clamped to 0.
     */
    private long readAmount(String key){try{return Math.max(0,Long.parseLong(amountInputs.get(key).getText().toString().trim()));}catch(Exception e){return 0;}}    
    private void setEnabled(boolean e){preview.setEnabled(e);send.setEnabled(e);allVillages.setEnabled(e);message.setEnabled(e);for(EditText t:amountInputs.values())t.setEnabled(e);}    
    private TextView label(String text,float s,int c){TextView v=new TextView(this);v.setText(text);v.setTextSize(s);v.setTextColor(c);v.setGravity(Gravity.CENTER);v.setPadding(8,10,8,10);return v;}    
    private Button button(String text){Button b=new Button(this);b.setText(text);RoyalUi.button(b);return b;}    
    /**
     * Converts dp to pixels with rounding, with a minimum of 1. For example, 58 dp at density 2.75
     * gives 159.5 + 0.5, which is 160 px.
     */
    private int dp(float v){return Math.max(1,(int)(v*getResources().getDisplayMetrics().density+0.5f));}

    // Entry points invoked by the listener, router, task and callback classes of this screen.
    public static void previewClick(AdminBulkRewardsActivity a,View v){a.call("preview");}
    public static void confirmClick(AdminBulkRewardsActivity a,View v){a.confirm();}
    public static void backClick(AdminBulkRewardsActivity a,View v){a.finish();}
    public static void grantConfirmed(AdminBulkRewardsActivity a,DialogInterface d,int w){a.call("grant");}
    public static void postVerifyResult(AdminBulkRewardsActivity a,String summary,boolean ok,String error){a.postVerifyResult(summary,ok,error);}
    public static void deliverOk(AdminBulkRewardsActivity a,String action,JSONObject d){a.deliverOk(action,d);}
    /** The failure side of RequestCallback. */
    interface RewardCallback { static void showMessage(RewardCallback c,String m){((RequestCallback)c).activity.deliverFail(m);} }

    /**
     * Callback for the preview and grant requests. Both outcomes move to the UI thread because they
     * update views. The captured action decides how the reply is reported.
     */
    static class RequestCallback implements SupabaseGameApi.Callback, AdminBulkRewardsActivity.RewardCallback {
       /**
        * This is the screen that gets the reply; it is held so both outcomes can update its views.
        */
       final AdminBulkRewardsActivity activity;
       /**
        * This is either "preview" or "grant", and deliverOk uses it to pick the status wording.
        */
       final String action;

       public RequestCallback(AdminBulkRewardsActivity activity, String action) {
          this.activity = activity;
          this.action = action;
       }

       @Override
       public void ok(JSONObject d) {
          // The response data and the captured action are posted to the UI thread, because
          // deliverOk updates views.
          this.activity.runOnUiThread(new ActionRunnable2(0, this, this.action, d));
       }

       @Override
       public void fail(String m) {
          // The failure message is posted to the UI thread, where it is shown in the status line
          // and the controls are enabled again.
          this.activity.runOnUiThread(new DispatchRunnable(this, 4, m));
       }

       /**
        * Static bridge so the posted runnable can reach the activity's private deliverOk.
        */
       public static void deliverOk(RequestCallback callback, String action, JSONObject d) {
          AdminBulkRewardsActivity.deliverOk(callback.activity, action, d);
       }
    }
}
