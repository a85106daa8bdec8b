/*
 * Checks the admin role through AdminRoleManager first and loads only after that. Every request
 * goes through call, which builds the JSON body and disables the controls until RequestCallback
 * brings the reply back to the UI thread. render rebuilds the form from each reply and refills the
 * fields and numeric maps, and a save reads those same maps, so it sends back exactly the keys of
 * the last reply.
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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Admin screen for the server's PvP and protection rules. The rules are defined by the server, so
 * every plain value it returns gets a field: a checkbox for true/false, an input for the rest.
 * Save sends every field back and the server merges them.
 */
public class AdminPvpSettingsActivity extends Activity {
    /**
     * Maps each key to its input view in the reply's key order; render fills it and call reads it
     * on save.
     */
    private final LinkedHashMap<String, View> fields = new LinkedHashMap<>();
    /**
     * True for keys whose value arrived as a number, so their text is parsed back into a number on
     * save; only text inputs get an entry.
     */
    private final LinkedHashMap<String, Boolean> numeric = new LinkedHashMap<>();
    private LinearLayout form;
    private TextView status;
    private Button load;
    private Button save;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        build();
        // The form stays empty until the role refresh answers.
        AdminRoleManager.refresh(this, new ResultRouter(8, this));
    }

    private void build() {
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(0xFF071426);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 28, 24, 50);
        root.addView(tv("إعدادات PvP والحماية", 27, 0xFFF0C24F));
        root.addView(tv("السيرفر: " + ServerSession.currentServer() + " — قواعد الهجوم والحماية تطبق على هذا السيرفر فقط.", 14, Color.WHITE));
        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        root.addView(form);
        load = button("تحميل القيم الحالية");
        load.setOnClickListener(new AdminPvpClickListener(this, 0));
        root.addView(load);
        save = button("حفظ وتطبيق على السيرفر");
        RoyalUi.green(save);
        save.setOnClickListener(new AdminPvpClickListener(this, 1));
        root.addView(save);
        status = tv("", 14, 0xFFFFD36B);
        root.addView(status);
        Button back = button("العودة");
        back.setOnClickListener(new AdminPvpClickListener(this, 2));
        root.addView(back);
        scroll.addView(root);
        setContentView(scroll);
    }

    private void call(String action) {
        JSONObject body = new JSONObject();
        try {
            body.put("action", action);
            // For set, each field is added under the key it was rendered with.
            if ("set".equals(action)) for (Map.Entry<String, View> e : fields.entrySet()) {
                View v = e.getValue();
                // Checkboxes send a real JSON boolean.
                if (v instanceof CheckBox) { body.put(e.getKey(), ((CheckBox) v).isChecked()); continue; }
                // Text is trimmed first; in a number field "12" is sent as the long 12 and "1.5"
                // as the double 1.5, while "" or "abc" throws into the catch, so nothing is sent.
                String raw = ((EditText) v).getText().toString().trim();
                // A number field must hold a number; anything else stops the save.
                if (Boolean.TRUE.equals(numeric.get(e.getKey()))) body.put(e.getKey(), raw.contains(".") ? (Object) Double.parseDouble(raw) : (Object) Long.parseLong(raw));
                else body.put(e.getKey(), raw);
            }
        } catch (Exception e) { status.setText("تحقق من القيم الرقمية"); return; }
        // Controls are disabled only once the body is valid; render or showFailure enables them
        // again.
        setEnabled(false);
        status.setText("جاري الاتصال بالسيرفر…");
        // The action travels with the callback so the reply gets the matching status text.
        SupabaseGameApi.call(BackendConfig.ADMIN_PVP_URL, body, new RequestCallback(this, action));
    }

    private void render(JSONObject data, String action) {
        // Every reply, including the reply to a save, rebuilds the form from scratch.
        form.removeAllViews();
        fields.clear();
        numeric.clear();
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = data.opt(key);
            // The ok flag and any nested object, array or null value get no field; only booleans,
            // numbers and strings are editable.
            if ("ok".equals(key) || !(value instanceof Boolean || value instanceof Number || value instanceof String)) continue;
            if (value instanceof Boolean) {
                CheckBox box = new CheckBox(this);
                box.setText(key);
                box.setTextColor(Color.WHITE);
                box.setChecked((Boolean) value);
                form.addView(box);
                fields.put(key, box);
                continue;
            }
            form.addView(tv(key, 15, 0xFFBFD2E6));
            EditText input = new EditText(this);
            // Numbers are shown as String.valueOf prints them, for example 30 or 1.5.
            input.setText(String.valueOf(value));
            input.setTextColor(Color.WHITE);
            // Number fields get a signed decimal keyboard whatever the value's type.
            if (value instanceof Number) input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            RoyalUi.input(input);
            form.addView(input);
            fields.put(key, input);
            numeric.put(key, value instanceof Number);
        }
        // With no editable values, a notice takes the place of the form.
        if (fields.isEmpty()) form.addView(tv("لا توجد إعدادات PvP محفوظة لهذا السيرفر", 15, Color.WHITE));
        status.setText("set".equals(action) ? "✅ تم الحفظ" : "تم تحميل القيم الحالية");
        // Also enables the fields just created.
        setEnabled(true);
    }

    /**
     * Toggles both buttons and every current field together.
     */
    private void setEnabled(boolean enabled) { load.setEnabled(enabled); save.setEnabled(enabled); for (View v : fields.values()) v.setEnabled(enabled); }
    private TextView tv(String text, float size, int color) { TextView t = new TextView(this); t.setText(text); t.setTextSize(size); t.setTextColor(color); t.setGravity(Gravity.CENTER); t.setPadding(10, 12, 10, 12); return t; }
    private Button button(String text) { Button b = new Button(this); b.setText(text); b.setAllCaps(false); RoyalUi.button(b); return b; }

    // Entry points invoked by the listener, router, task and callback classes of this screen.
    public static void onVerifyResult(AdminPvpSettingsActivity a, String role, boolean ok, String message) { a.runOnUiThread(new AdminSettingsTask(a, ok, 5)); }

    public static void onPermissionChecked(AdminPvpSettingsActivity a, boolean ok) {
        // Needs a successful refresh and the manage_server permission, which a super_admin has
        // through hasPermission; anyone else gets a toast and the screen closes before any load.
        if (!ok || !AdminRoleManager.hasPermission(a, "manage_server")) {
            GameToast.makeText(a, "ليس لديك صلاحية تعديل إعدادات PvP", Toast.LENGTH_LONG).show();
            a.finish();
            return;
        }
        a.call("get");
    }

    public static void onLoadClicked(AdminPvpSettingsActivity a, View v) { a.call("get"); }
    public static void onSaveClicked(AdminPvpSettingsActivity a, View v) { a.call("set"); }
    public static void onBackClicked(AdminPvpSettingsActivity a, View v) { a.finish(); }
    public static void applyReply(AdminPvpSettingsActivity a, JSONObject data, String action) { a.render(data, action); }

    public static void showFailure(AdminPvpSettingsActivity a) {
        a.status.setText("تعذر التنفيذ، حاول مرة أخرى");
        // Controls come back so the request can be retried.
        a.setEnabled(true);
    }

    /**
     * Callback for the get and set requests. Both outcomes move to the UI thread before touching
     * views; a failure shows a fixed status line.
     */
    static class RequestCallback implements SupabaseGameApi.Callback {
       final AdminPvpSettingsActivity activity;
       final String action;

       public RequestCallback(AdminPvpSettingsActivity activity, String action) {
          this.activity = activity;
          this.action = action;
       }

       @Override
       public void ok(JSONObject data) {
          // The reply and its action go on to applyReply on the UI thread.
          this.activity.runOnUiThread(new ActionRunnable2(5, this, data, this.action));
       }

       @Override
       public void fail(String message) {
          this.activity.runOnUiThread(new IndexedRunnable(4, this));
       }

       public static void runOkUpdate(RequestCallback callback, JSONObject data, String action) {
          AdminPvpSettingsActivity.applyReply(callback.activity, data, action);
       }

       public static void runFailUpdate(RequestCallback callback) {
          AdminPvpSettingsActivity.showFailure(callback.activity);
       }
    }
}
