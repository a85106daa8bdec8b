package com.mivovex;

import android.app.Activity;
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

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Admin screen for the server's settings object (economy prices, speed, toggles, announcement).
 * Every plain value the server returns gets a row: a true/false value is switched by a tap, any
 * other value is edited in a small dialog. Save sends only the changed keys; the server merges
 * them into the same settings object the game designer writes to.
 */
public class AdminServerSettingsActivity extends Activity {
    private LinearLayout rows;
    private TextView status;
    private Button save;
    private JSONObject values = new JSONObject();
    private JSONObject changes = new JSONObject();

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // build must run before the role check, because a passing check calls call("get"), which
        // uses status, save and rows.
        build();
        AdminRoleManager.refresh(this, new ResultRouter(9, this));
    }

    private void build() {
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(0xFF071426);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 28, 24, 50);
        root.addView(tv("إعدادات السيرفر والاقتصاد", 27, 0xFFF0C24F));
        root.addView(tv("السيرفر: " + ServerSession.currentServer() + " — اضغط على أي إعداد لتغييره ثم احفظ. التعديل يطبق على هذا السيرفر فقط.", 14, Color.WHITE));
        rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        root.addView(rows);
        save = button("حفظ التغييرات");
        RoyalUi.green(save);
        save.setOnClickListener(new AdminServerSettingsClickListener(this, 1));
        root.addView(save);
        status = tv("", 14, 0xFFFFD36B);
        root.addView(status);
        Button back = button("العودة");
        back.setOnClickListener(v -> finish());
        root.addView(back);
        scroll.addView(root);
        setContentView(scroll);
    }

    private void call(String action) {
        JSONObject body;
        try {
            // A save carries only the keys changed since the last load.
            if ("set".equals(action)) {
                if (changes.length() == 0) { status.setText("لا توجد تغييرات للحفظ"); return; }
                body = new JSONObject(changes.toString());
            } else body = new JSONObject();
            body.put("action", action);
        } catch (Exception e) { status.setText("تعذر تجهيز الطلب"); return; }
        save.setEnabled(false);
        status.setText("جاري الاتصال بالسيرفر…");
        SupabaseGameApi.call(BackendConfig.ADMIN_SERVER_URL, body, new RequestCallback(this, action));
    }

    /**
     * The reply is the whole settings object after the merge. Nested objects and lists (the
     * designer's overrides) get no row.
     */
    private void render(JSONObject data, String action) {
        values = data;
        changes = new JSONObject();
        rows.removeAllViews();
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = data.opt(key);
            if ("ok".equals(key) || value instanceof JSONObject || value instanceof JSONArray) continue;
            Button row = button("");
            row.setTag(key);
            row.setOnClickListener(new AdminServerSettingsClickListener(this, value instanceof Boolean ? 0 : 2));
            rows.addView(row);
            label(row);
        }
        if (rows.getChildCount() == 0) rows.addView(tv("لا توجد إعدادات محفوظة لهذا السيرفر", 15, Color.WHITE));
        status.setText("set".equals(action) ? "✅ تم الحفظ — يصل للاعبين مع تحديث إعدادات السيرفر" : "تم تحميل الإعدادات الحالية");
        save.setEnabled(true);
    }

    private Object current(String key) { return changes.has(key) ? changes.opt(key) : values.opt(key); }

    private void change(String key, Object value, Button row) {
        try { changes.put(key, value); } catch (Exception ignored) {}
        label(row);
    }

    private void label(Button row) {
        String key = (String) row.getTag();
        Object value = current(key);
        String shown = value instanceof Boolean ? ((Boolean) value ? "مفعل ✅" : "معطل ⛔") : String.valueOf(value);
        row.setText(key + ": " + shown + (changes.has(key) ? "  ✎" : ""));
    }

    private void editText(final Button row) {
        final String key = (String) row.getTag();
        final Object old = current(key);
        final boolean number = old instanceof Number;
        final EditText input = new EditText(this);
        input.setText(String.valueOf(old));
        input.setTextColor(Color.WHITE);
        if (number) input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        RoyalUi.input(input);
        new LocalizedAlertDialogBuilder(this).setTitle(key).setView(input).setNegativeButton("إلغاء", null)
            .setPositiveButton("تم", (d, w) -> {
                String raw = input.getText().toString().trim();
                // A number stays a number, with a decimal point only when one is typed.
                if (!number) { change(key, raw, row); return; }
                try { change(key, raw.contains(".") ? (Object) Double.parseDouble(raw) : (Object) Long.parseLong(raw), row); }
                catch (Exception e) { status.setText("اكتب رقمًا صحيحًا"); }
            }).show();
    }

    private TextView tv(String text, float size, int color) { TextView t = new TextView(this); t.setText(text); t.setTextSize(size); t.setTextColor(color); t.setGravity(Gravity.CENTER); t.setPadding(10, 12, 10, 12); return t; }
    private Button button(String text) { Button b = new Button(this); b.setText(text); b.setAllCaps(false); RoyalUi.button(b); return b; }

    // Entry points invoked by the listener, router, task and callback classes of this screen.
    public static void onVerifyDone(AdminServerSettingsActivity a, String role, boolean ok, String message) { a.runOnUiThread(new AdminSettingsTask(a, ok, 7)); }

    public static void onPermissionChecked(AdminServerSettingsActivity a, boolean ok) {
        if (!ok || !AdminRoleManager.hasPermission(a, "manage_server")) {
            GameToast.makeText(a, "ليس لديك صلاحية تعديل إعدادات السيرفر", Toast.LENGTH_LONG).show();
            a.finish();
            return;
        }
        a.call("get");
    }

    public static void onActionRowClick(AdminServerSettingsActivity a, View v) { a.change((String) v.getTag(), !Boolean.TRUE.equals(a.current((String) v.getTag())), (Button) v); }
    public static void onTextRowClick(AdminServerSettingsActivity a, View v) { a.editText((Button) v); }
    public static void onSaveClick(AdminServerSettingsActivity a, View v) { a.call("set"); }
    public static void applyReply(AdminServerSettingsActivity a, JSONObject data, String action) { a.render(data, action); }

    public static void showFailure(AdminServerSettingsActivity a) {
        a.status.setText("تعذر التنفيذ، حاول مرة أخرى");
        a.save.setEnabled(true);
    }

    /**
     * Callback for the get and set requests. Both outcomes move to the UI thread before touching
     * views; a failure shows a fixed status line.
     */
    static class RequestCallback implements SupabaseGameApi.Callback {
       final AdminServerSettingsActivity activity;
       final String action;

       public RequestCallback(AdminServerSettingsActivity activity, String action) {
          this.activity = activity;
          this.action = action;
       }

       @Override
       public void ok(JSONObject data) {
          this.activity.runOnUiThread(new ActionRunnable2(6, this, data, this.action));
       }

       @Override
       public void fail(String message) {
          this.activity.runOnUiThread(new IndexedRunnable(5, this));
       }

       public static void runOkUpdate(RequestCallback callback, JSONObject data, String action) {
          AdminServerSettingsActivity.applyReply(callback.activity, data, action);
       }

       public static void runFailUpdate(RequestCallback callback) {
          AdminServerSettingsActivity.showFailure(callback.activity);
       }
    }
}
