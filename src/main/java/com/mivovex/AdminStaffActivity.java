/*
 * An admin screen that loads, sets or revokes the staff role and permissions of an account
 * identified by UID. onCreate builds the whole view tree first, then asks AdminRoleManager for the
 * current user's role; enforceSuperAdmin closes the page unless the answer is a successful
 * "super_admin". Button presses reach the static entry points, which run call with "get", "set" or
 * "remove". call disables the form and posts a JSON body to the admin staff endpoint.
 * RequestCallback moves each reply to the UI thread, where parse fills the form on success and
 * clean turns an error into a short message; both paths re-enable the form.
 */
package com.mivovex;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.internal.ads.bj0;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminStaffActivity extends Activity {
    /**
     * Order matters: the spinner shows these entries by index, and parse selects the index whose
     * entry equals the returned role.
     */
    private final String[] roles = {"admin", "moderator", "support", "viewer"};
    private EditText uid, note;
    private Button load, save, remove;
    private TextView current;
    private Spinner role;
    private CheckBox manageGold, managePlayers, manageServer;
    private TextView status;
    /**
     * build runs first so every field exists before the role check or any later callback touches
     * it.
     */
    @Override public void onCreate(Bundle b) { super.onCreate(b); build(); verify(); }
    private void build() {
        ScrollView sv = new ScrollView(this); sv.setBackgroundColor(0xFF071426);
        LinearLayout r = new LinearLayout(this); r.setOrientation(LinearLayout.VERTICAL); r.setPadding(28,32,28,50); sv.addView(r);
        TextView t1 = tv("إدارة المشرفين والصلاحيات", 27); t1.setTextColor(0xFFF0C24F); r.addView(t1);
        r.addView(tv("هذه الصفحة متاحة لـSuper Admin فقط. أدخل UID للحساب الذي تريد تعيينه مشرفًا.", 14));
        uid = input("UID المستخدم"); uid.setInputType(InputType.TYPE_CLASS_TEXT); r.addView(uid);
        load = btn("عرض الصلاحية الحالية"); load.setOnClickListener(new AdminStaffClickListener(this, 0)); r.addView(load);
        current = tv("الحالة الحالية: —", 17); current.setTextColor(0xFF91D7FF); r.addView(current);
        r.addView(tv("الدور", 17)); role = new Spinner(this); role.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, roles)); r.addView(role);
        manageGold = new CheckBox(this); manageGold.setText("السماح بتعديل ذهب اللاعبين"); manageGold.setTextColor(0xFFFFFFFF); r.addView(manageGold);
        managePlayers = new CheckBox(this); managePlayers.setText("السماح بإدارة اللاعبين والحظر"); managePlayers.setTextColor(0xFFFFFFFF); r.addView(managePlayers);
        manageServer = new CheckBox(this); manageServer.setText("السماح بتعديل إعدادات السيرفر والاقتصاد"); manageServer.setTextColor(0xFFFFFFFF); r.addView(manageServer);
        note = input("ملاحظة/سبب التعيين"); r.addView(note);
        save = btn("حفظ صلاحيات المشرف"); save.setOnClickListener(new AdminStaffClickListener(this, 1)); r.addView(save);
        remove = btn("سحب كل صلاحيات الإدارة"); remove.setOnClickListener(new AdminStaffClickListener(this, 2)); r.addView(remove);
        status = tv("", 15); status.setTextColor(0xFFF0C24F); r.addView(status);
        Button back = btn("العودة"); back.setOnClickListener(new AdminStaffClickListener(this, 3)); r.addView(back);
        setContentView(sv);
    }
    // Only a confirmed super admin may stay on this page.
    private void verify() {
        AdminRoleManager.refresh(this, new ResultRouter(10, this));
    }
    /**
     * The UID must be at least 8 characters after target(), so a 7-character entry stops here with
     * no network call. The auth check comes next. Controls are disabled before sending, so a
     * second tap cannot start a parallel request. If the JSON cannot be built, the form is
     * re-enabled at once because no callback will come.
     */
    private void call(final String action) {
        String target = target(); if(target.length()<8){status.setText("اكتب UID صحيح");return;}
        if(!ServerSession.hasAuth(this)){status.setText("سجّل دخول اللعبة أولًا"); return;}
        setEnabled(false); status.setText("جاري التحقق من السيرفر…");
        try {
            JSONObject body = new JSONObject(); body.put("action", action); body.put("targetUid", target);
            // Only "set" carries role, permissions and note; "get" and "remove" send just action
            // and targetUid. For example, ticking gold and server sends
            // ["manage_gold","manage_server"], and ticking nothing sends an empty array, not a
            // missing field.
            if("set".equals(action)) {
                body.put("role", String.valueOf(role.getSelectedItem()));
                JSONArray p = new JSONArray(); if(manageGold.isChecked())p.put("manage_gold"); if(managePlayers.isChecked())p.put("manage_players"); if(manageServer.isChecked())p.put("manage_server"); body.put("permissions", p);
                body.put("note", note.getText().toString().trim());
            }
            // The callback keeps the action so the success path can choose between the "loaded"
            // and the "saved" status text.
            SupabaseGameApi.call(BackendConfig.ADMIN_STAFF_URL, body, new RequestCallback(this, action));
        } catch(Exception e){ status.setText("تعذر تجهيز الطلب"); setEnabled(true); }
    }
    /**
     * All three boxes are cleared before the reply is applied, so any permission absent from the
     * reply ends up unchecked. A missing role defaults to "player", which is not in roles; the
     * spinner then keeps its old selection while the label shows "player". Without a permissions
     * array, no box is checked and the label shows only the role. Any action other than "get" gets
     * the saved text. Re-enabling the form is left to handleOk.
     */
    private void parse(String raw, String action){ try{ JSONObject j=new JSONObject(raw); String r=j.optString("role","player"); JSONArray p=j.optJSONArray("permissions"); manageGold.setChecked(false); managePlayers.setChecked(false); manageServer.setChecked(false); if(p!=null)for(int i=0;i<p.length();i++){String x=p.optString(i); if("manage_gold".equals(x))manageGold.setChecked(true); if("manage_players".equals(x))managePlayers.setChecked(true); if("manage_server".equals(x))manageServer.setChecked(true);} for(int i=0;i<roles.length;i++) if(roles[i].equals(r)) role.setSelection(i); current.setText("الحالة الحالية: "+r+(p==null?"":" | "+p.toString())); status.setText("get".equals(action)?"تم تحميل الصلاحيات ✅":"تم حفظ التغيير وتسجيله في Audit Log ✅"); }catch(Exception e){status.setText("تم التنفيذ لكن تعذر قراءة الرد");}}
    /**
     * The remove request is only sent from the positive button; the negative button has a null
     * listener, so it just dismisses the dialog.
     */
    private void confirmRemove(){ new LocalizedAlertDialogBuilder(this).setTitle("سحب الصلاحيات").setMessage("سيعود الحساب إلى لاعب عادي. هل أنت متأكد؟").setNegativeButton("إلغاء",null).setPositiveButton("تأكيد", new AdminDialogClickListener(this, 1)).show(); }
    /**
     * clean checks the error text in order: null, then "403", then "SUPER_ADMIN_PROTECTED", then
     * "404". A text containing both 403 and 404 therefore gets the 403 message, and a
     * 250-character error with none of these shows only its first 180 characters. setEnabled
     * leaves the back button out, so the user can leave during a request.
     */
    private String target(){return bj0.n(uid);} private EditText input(String h){EditText e=new EditText(this);e.setHint(h);e.setTextColor(0xFFFFFFFF);e.setHintTextColor(0xFF8295A8);e.setPadding(16,14,16,14);return e;} private TextView tv(String s,int sp){TextView t=new TextView(this);t.setText(s);t.setTextSize(sp);t.setTextColor(0xFFFFFFFF);t.setGravity(Gravity.CENTER);t.setPadding(10,14,10,14);return t;} private Button btn(String s){Button b=new Button(this);b.setText(s);b.setAllCaps(false);b.setTextSize(16);return b;} private void setEnabled(boolean b){uid.setEnabled(b);load.setEnabled(b);save.setEnabled(b);remove.setEnabled(b);role.setEnabled(b);manageGold.setEnabled(b);managePlayers.setEnabled(b);manageServer.setEnabled(b);note.setEnabled(b);} private String clean(String e){if(e==null)return"خطأ غير معروف"; if(e.contains("403"))return"غير مصرح — Super Admin فقط"; if(e.contains("SUPER_ADMIN_PROTECTED"))return"لا يمكن تعديل أو إزالة Super Admin"; if(e.contains("404"))return"الحساب غير موجود"; return e.length()>180?e.substring(0,180):e;}

    // Entry points invoked by the listener, router, runnable and callback classes of this screen.
    public static void onLoadClicked(AdminStaffActivity a, View v) { a.call("get"); }
    public static void onSaveClicked(AdminStaffActivity a, View v) { a.call("set"); }
    public static void onRevokeClicked(AdminStaffActivity a, View v) { a.confirmRemove(); }
    public static void onCloseClicked(AdminStaffActivity a, View v) { a.finish(); }
    public static void onRemoveConfirm(AdminStaffActivity a, DialogInterface d, int w) { a.call("remove"); }
    /**
     * The error text is ignored; only ok and role travel to the UI-thread runnable.
     */
    public static void applyVerifyResult(AdminStaffActivity a, String role, boolean ok, String error) { a.runOnUiThread(new JsonTaskRunner(a, ok, role, 6)); }
    public static void enforceSuperAdmin(AdminStaffActivity a, boolean ok, String role) {
        // Both conditions are needed: a failed check closes the page even if the role reads
        // "super_admin".
        boolean superAdmin = ok && "super_admin".equals(role);
        if (!superAdmin) { GameToast.makeText(a, "هذه الصفحة لـSuper Admin فقط", Toast.LENGTH_LONG).show(); a.finish(); }
    }
    /**
     * The reply is serialised back to a string for parse, and the form is re-enabled afterwards
     * whether or not parsing succeeded.
     */
    public static void handleOk(AdminStaffActivity a, JSONObject r, String action) { a.parse(r.toString(), action); a.setEnabled(true); }
    /** The failure side of RequestCallback. */
    interface ListCallback { static void showMessage(ListCallback c, String e) { AdminStaffActivity a = ((RequestCallback) c).activity; a.status.setText(a.clean(e)); a.setEnabled(true); } }

    /**
     * Callback for the staff get, set and remove requests. Both outcomes move to the UI thread before
     * touching views.
     */
    static class RequestCallback implements SupabaseGameApi.Callback, AdminStaffActivity.ListCallback {
       /**
        * The screen whose views the reply updates.
        */
       final AdminStaffActivity activity;
       /**
        * The request's action ("get", "set" or "remove"), passed on to parse to pick the status
        * text.
        */
       final String action;

       public RequestCallback(AdminStaffActivity activity, String action) {
          this.activity = activity;
          this.action = action;
       }

       @Override
       public void ok(JSONObject r) {
          this.activity.runOnUiThread(new ActionRunnable2(7, this, r, this.action));
       }

       @Override
       public void fail(String m) {
          this.activity.runOnUiThread(new DispatchRunnable(this, 9, m));
       }

       /**
        * Static bridge that lets the success runnable reach the activity's handleOk through this
        * callback.
        */
       public static void handleOk(RequestCallback callback, JSONObject r, String action) {
          AdminStaffActivity.handleOk(callback.activity, r, action);
       }
    }
}
