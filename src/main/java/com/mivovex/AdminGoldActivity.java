/*
 * Builds an admin screen for looking up a player's gold and raising or lowering it through a
 * server request. onCreate lays out all views in code and then starts an admin role refresh. The
 * static entry points below are the only way the helper listener, router, task and callback
 * classes reach the private methods. Each request goes through call, which disables the inputs,
 * posts a JSON body to BackendConfig.ADMIN_GOLD_URL and hands a RequestCallback the action name.
 * That callback moves back to the UI thread, where showResult or showFailure re-enables the
 * inputs.
 */
package com.mivovex;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.internal.ads.bj0;

import org.json.JSONObject;

public class AdminGoldActivity extends Activity {
    /**
     * Read through bj0.n each time they are used, so validation and the request body see the field
     * contents at that moment.
     */
    private EditText uid, amount, reason;
    /**
     * status shows validation errors, progress and server outcomes, and balance shows the last
     * gold value the server returned.
     */
    private TextView status, balance;
    /**
     * Disabled together by setEnabled while a request is in flight. The back button is not among
     * them, so it stays usable.
     */
    private Button refresh, add, subtract;

    /**
     * Views are built before the role check so every field is assigned before anything can reach
     * it.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        build();
        verifyAdmin();
    }

    /**
     * The refresh outcome goes to a ResultRouter tagged 5 that holds this activity.
     */
    private void verifyAdmin() {
        AdminRoleManager.refresh(this, new ResultRouter(5, this));
    }

    /**
     * On-screen order follows the order of addView calls, inside a vertical column wrapped in a
     * ScrollView.
     */
    private void build() {
        ScrollView scroll = new ScrollView(this); scroll.setBackgroundColor(0xFF071426);
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setPadding(28, 34, 28, 50);
        TextView title = tv("\u0625\u062f\u0627\u0631\u0629 \u0630\u0647\u0628 \u0627\u0644\u0644\u0627\u0639\u0628\u064a\u0646", 27); title.setTextColor(0xFFF0C24F); root.addView(title);
        root.addView(tv("\u0627\u0628\u062d\u062b \u0628\u0627\u0633\u062a\u062e\u062f\u0627\u0645 UID \u0627\u0644\u062e\u0627\u0635 \u0628\u0627\u0644\u0644\u0627\u0639\u0628. \u0644\u0627 \u064a\u062a\u0645 \u062a\u0639\u062f\u064a\u0644 \u0627\u0644\u0631\u0635\u064a\u062f \u062f\u0627\u062e\u0644 \u0627\u0644\u0647\u0627\u062a\u0641\u061b \u0627\u0644\u0633\u064a\u0631\u0641\u0631 \u0647\u0648 \u0627\u0644\u0630\u064a \u064a\u0646\u0641\u0630 \u0627\u0644\u0639\u0645\u0644\u064a\u0629 \u0648\u064a\u0633\u062c\u0644\u0647\u0627.", 14));
        uid = input("UID \u0627\u0644\u0644\u0627\u0639\u0628"); uid.setInputType(InputType.TYPE_CLASS_TEXT); root.addView(uid);
        refresh = button("\u0639\u0631\u0636 \u0627\u0644\u0631\u0635\u064a\u062f \u0627\u0644\u062d\u0627\u0644\u064a"); refresh.setOnClickListener(new AdminGoldClickListener(this, 0)); root.addView(refresh);
        balance = tv("\u0627\u0644\u0631\u0635\u064a\u062f: \u2014", 22); balance.setTextColor(0xFFF0C24F); root.addView(balance);
        // TYPE_CLASS_NUMBER without the signed flag takes digits only, so the sign of a change
        // comes from which button is pressed.
        amount = input("\u0627\u0644\u0643\u0645\u064a\u0629 \u2014 \u0645\u062b\u0627\u0644 5000"); amount.setInputType(InputType.TYPE_CLASS_NUMBER); root.addView(amount);
        reason = input("\u0633\u0628\u0628 \u0627\u0644\u062a\u0639\u062f\u064a\u0644 \u2014 \u0645\u0637\u0644\u0648\u0628"); reason.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES); root.addView(reason);
        LinearLayout row = new LinearLayout(this); row.setOrientation(LinearLayout.HORIZONTAL);
        add = button("+ \u0625\u0636\u0627\u0641\u0629 \u0630\u0647\u0628"); subtract = button("\u2212 \u062e\u0635\u0645 \u0630\u0647\u0628");
        // A width of 0 with weight 1 on both buttons splits the row into equal halves.
        row.addView(add, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)); row.addView(subtract, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)); root.addView(row);
        add.setOnClickListener(new AdminGoldClickListener(this, 1)); subtract.setOnClickListener(new AdminGoldClickListener(this, 2));
        status = tv("", 15); status.setTextColor(0xFF91D7FF); root.addView(status);
        Button back = button("\u0627\u0644\u0639\u0648\u062f\u0629"); back.setOnClickListener(new AdminGoldClickListener(this, 3)); root.addView(back);
        scroll.addView(root); setContentView(scroll);
    }

    /**
     * A UID shorter than 8 characters is rejected locally. The "get" action passes delta 0 and an
     * empty note, which call leaves out of the body anyway.
     */
    private void getBalance() { if (target().length() < 8) { status.setText("\u0627\u0643\u062a\u0628 UID \u0635\u062d\u064a\u062d"); return; } call("get", 0, ""); }
    /**
     * Checks run in this order: UID length, then non-empty amount, then a reason of at least 3
     * characters, then a numeric parse and the range. For example, amount "5000" with subtract
     * gives delta -5000, and the dialog shows 5000. Nothing is sent unless the positive button is
     * pressed.
     */
    private void adjust(boolean plus) {
        String rawValue = bj0.n(amount); String note = bj0.n(reason);
        if (target().length() < 8) { status.setText("\u0627\u0643\u062a\u0628 UID \u0627\u0644\u0644\u0627\u0639\u0628"); return; }
        if (rawValue.isEmpty()) { status.setText("\u0627\u0643\u062a\u0628 \u0643\u0645\u064a\u0629 \u0627\u0644\u0630\u0647\u0628"); return; }
        if (note.length() < 3) { status.setText("\u0627\u0643\u062a\u0628 \u0633\u0628\u0628 \u0627\u0644\u062a\u0639\u062f\u064a\u0644"); return; }
        long value;
        // A digit string too large for a long, such as twenty nines, makes parseLong throw, and
        // this is reported as an invalid amount.
        try { value = Long.parseLong(rawValue); } catch (Exception e) { status.setText("\u0627\u0644\u0643\u0645\u064a\u0629 \u063a\u064a\u0631 \u0635\u062d\u064a\u062d\u0629"); return; }
        // A single operation may move between 1 and 1,000,000 gold
        if (value <= 0 || value > 1000000) { status.setText("\u0627\u0644\u0643\u0645\u064a\u0629 \u064a\u062c\u0628 \u0623\u0646 \u062a\u0643\u0648\u0646 \u0628\u064a\u0646 1 \u06481,000,000 \u0641\u064a \u0627\u0644\u0639\u0645\u0644\u064a\u0629 \u0627\u0644\u0648\u0627\u062d\u062f\u0629"); return; }
        if (!plus) value = -value;
        // A separate final copy is needed because the lambda cannot capture value, which is
        // reassigned on the line above.
        final long delta = value;
        new LocalizedAlertDialogBuilder(this).setTitle("\u062a\u0623\u0643\u064a\u062f \u062a\u0639\u062f\u064a\u0644 \u0627\u0644\u0630\u0647\u0628")
                .setMessage((delta > 0 ? "\u0625\u0636\u0627\u0641\u0629 " : "\u062e\u0635\u0645 ") + Math.abs(delta) + " \u0630\u0647\u0628\n\u0627\u0644\u0633\u0628\u0628: " + note)
                .setNegativeButton("\u0625\u0644\u063a\u0627\u0621", null)
                .setPositiveButton("\u062a\u0623\u0643\u064a\u062f", (dialog, which) -> call("adjust", delta, note)).show();
    }
    /**
     * Without a server session it only sets a message and leaves the controls enabled. The body
     * always has action and targetUid, and adds delta and reason only for "adjust", e.g.
     * {"action":"adjust","targetUid":…,"delta":-5000,"reason":…}.
     */
    private void call(String action, long delta, String note) {
        if (!ServerSession.hasAuth(this)) { status.setText("\u0633\u062c\u0651\u0644 \u062f\u062e\u0648\u0644 \u0627\u0644\u0644\u0639\u0628\u0629 \u0623\u0648\u0644\u064b\u0627"); return; }
        // Disabling before sending stops repeated taps from sending duplicate requests until a
        // result or failure re-enables the controls.
        setEnabled(false); status.setText("\u062c\u0627\u0631\u064a \u0627\u0644\u062a\u062d\u0642\u0642 \u0648\u0627\u0644\u062a\u0646\u0641\u064a\u0630 \u0639\u0644\u0649 \u0627\u0644\u0633\u064a\u0631\u0641\u0631\u2026");
        try { JSONObject body = new JSONObject(); body.put("action", action); body.put("targetUid", target()); if ("adjust".equals(action)) { body.put("delta", delta); body.put("reason", note); }
            SupabaseGameApi.call(BackendConfig.ADMIN_GOLD_URL, body, new RequestCallback(this, action));
        } catch (Exception e) { status.setText("تعذر تجهيز الطلب"); setEnabled(true); }
    }
    /**
     * Tests run in order and match substrings anywhere in the text, so any error containing "403"
     * gets the permission message. Unmatched errors are cut to 150 characters.
     */
    private String clean(String error) { if (error == null) return "خطأ غير معروف"; if (error.contains("403") || error.contains("FORBIDDEN")) return "الحساب ليس Super Admin"; if (error.contains("404") || error.contains("player not found")) return "اللاعب غير موجود"; if (error.contains("gold out of range")) return "الرصيد بعد العملية غير مسموح"; return error.length() > 150 ? error.substring(0, 150) : error; }
    private void setEnabled(boolean enabled) { uid.setEnabled(enabled); amount.setEnabled(enabled); reason.setEnabled(enabled); add.setEnabled(enabled); subtract.setEnabled(enabled); refresh.setEnabled(enabled); }
    private String target() { return bj0.n(uid); }
    private EditText input(String hint) { EditText value = new EditText(this); value.setHint(hint); value.setTextColor(Color.WHITE); value.setHintTextColor(0xFF8295A8); value.setPadding(16, 14, 16, 14); return value; }
    private Button button(String text) { Button value = new Button(this); value.setText(text); value.setAllCaps(false); value.setTextSize(17); return value; }
    /**
     * Takes newGold, falls back to gold, then to 0; a response {"gold":1200} shows 1200. The
     * amount is always cleared, but the reason is cleared only after an adjust.
     */
    private void showResult(JSONObject response, String action) { long value = response.optLong("newGold", response.optLong("gold", 0)); balance.setText("الرصيد: " + value + " ذهب"); status.setText("adjust".equals(action) ? "تم تعديل الذهب وتسجيل العملية ✅" : "تم تحميل الرصيد ✅"); amount.setText(""); if ("adjust".equals(action)) reason.setText(""); setEnabled(true); }
    private void showFailure(String error) { status.setText("رفض السيرفر العملية: " + clean(error)); setEnabled(true); }
    private TextView tv(String text, int size) { TextView value = new TextView(this); value.setText(text); value.setTextSize(size); value.setTextColor(Color.WHITE); value.setGravity(Gravity.CENTER); value.setPadding(10,14,10,14); return value; }

    // Entry points invoked by the listener, router, task and callback classes of this screen.
    public static void postVerifyResult(AdminGoldActivity a, String role, boolean done, String message) { a.runOnUiThread(new AdminSettingsTask(a, done, 3)); }
    /**
     * Because of short-circuiting, hasPermission is not queried when done is false. Either failure
     * shows a long toast and closes the screen.
     */
    public static void checkGoldPermission(AdminGoldActivity a, boolean done) {
        if (!done || !AdminRoleManager.hasPermission(a, "manage_gold")) {
            GameToast.makeText(a, "\u0644\u064a\u0633 \u0644\u062f\u064a\u0643 \u0635\u0644\u0627\u062d\u064a\u0629 \u062a\u0639\u062f\u064a\u0644 \u0627\u0644\u0630\u0647\u0628", Toast.LENGTH_LONG).show();
            a.finish();
        }
    }
    /**
     * Click entry points. Back only finishes the activity, while refresh and the two adjust
     * buttons go through validation first.
     */
    public static void onRefreshClick(AdminGoldActivity a, View v) { a.getBalance(); }
    public static void onAddClick(AdminGoldActivity a, View v) { a.adjust(true); }
    public static void onSubtractClick(AdminGoldActivity a, View v) { a.adjust(false); }
    public static void onBackClick(AdminGoldActivity a, View v) { a.finish(); }
    public static void showResult(AdminGoldActivity a, JSONObject response, String action) { a.showResult(response, action); }
    /** The failure side of RequestCallback. */
    interface GoldCallback { static void showMessage(GoldCallback c, String error) { ((RequestCallback) c).activity.showFailure(error); } }

    /**
     * Callback for the balance and adjust requests. Both outcomes move to the UI thread before
     * touching views.
     */
    static class RequestCallback implements SupabaseGameApi.Callback, AdminGoldActivity.GoldCallback {
       /**
        * Held until the request completes, so the result is delivered to this activity instance.
        */
       final AdminGoldActivity activity;
       /**
        * Passed back to showResult to pick the success message and decide whether the reason is
        * cleared.
        */
       final String action;

       public RequestCallback(AdminGoldActivity activity, String action) {
          this.activity = activity;
          this.action = action;
       }

       @Override
       public void ok(JSONObject response) {
          // The runnable carries the stored action along with the response.
          this.activity.runOnUiThread(new ActionRunnable2(3, this, response, this.action));
       }

       @Override
       public void fail(String error) {
          // error is passed unchanged; showFailure later shortens it through clean.
          this.activity.runOnUiThread(new DispatchRunnable(this, 7, error));
       }

       /**
        * Passes the response to the activity's showResult together with the action given here.
        */
       public static void dispatchOk(RequestCallback callback, JSONObject response, String action) {
          AdminGoldActivity.showResult(callback.activity, response, action);
       }
    }
}
