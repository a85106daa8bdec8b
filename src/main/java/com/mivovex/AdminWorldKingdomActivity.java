/*
 * An admin screen for the world kingdom: it edits the garrison of infantry, archers, cavalry and
 * artillery that defends the kingdom before its first capture, and the time the kingdom opens to
 * attack. onCreate leaves at once unless AdminRoleManager reports an admin identity, then builds
 * the form and starts a role refresh. Settings are loaded only after onAdminCheckResult confirms
 * admin rights and the manage_server permission. Load and save both post JSON to one backend URL,
 * told apart by an "action" field, and the nested callbacks move each reply onto the UI thread
 * before they touch the views. Times are typed in device-local time and sent as UTC ISO-8601.
 */
package com.mivovex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.internal.ads.bj0;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class AdminWorldKingdomActivity extends Activity {
    /**
     * The four garrison inputs are filled by render from server data, and save reads them back
     * through value(), which turns blank or invalid text into 0.
     */
    private EditText infantry;
    private EditText archers;
    private EditText cavalry;
    private EditText artillery;
    /**
     * Holds the open time as device-local "yyyy-MM-dd HH:mm" text, not the ISO string the server
     * uses.
     */
    private EditText openAt;
    /**
     * status shows progress and error messages for each request, while current shows the garrison
     * and open time the server last reported.
     */
    private TextView status;
    private TextView current;
    /**
     * Stays disabled while a save request is in flight, and the save callback enables it again.
     */
    private Button save;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check runs before build(), so a non-admin never has the form created and no request
        // is sent.
        if (!AdminRoleManager.isAdminIdentity()) {
            finish();
            return;
        }

        build();

        // load() is not called here; it runs only once onAdminCheckResult confirms admin rights,
        // so the form stays empty until then.
        AdminRoleManager.refresh(this, new ResultRouter(11, this));
    }

    private void build() {
        ScrollView scroll = new ScrollView(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding is given in dp; for example, with density 2.0, 18 dp becomes 36 px.
        root.setPadding(dp(18), dp(20), dp(18), dp(30));
        RemoteStyleAssets.applyBackground(root, R.drawable.bg_royal_pages);
        scroll.addView(root);

        TextView title = text("إدارة مملكة العالم", 27, 0xffffd36b);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        root.addView(title);

        root.addView(text("حدد جيش الحامية الذي يقاوم اللاعبين قبل أول احتلال، وحدد التاريخ والوقت الذي يفتح فيه الهجوم.", 14, Color.WHITE));
        current = text("جارٍ تحميل الحالة…", 14, 0xffbfe4ff);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and 8 is a top margin in dp.
        root.addView(current, layout(-1, -2, 8));

        infantry = num("مشاة الحامية");
        archers = num("رماة الحامية");
        cavalry = num("فرسان الحامية");
        artillery = num("مدفعية الحامية");
        root.addView(field("المشاة", infantry));
        root.addView(field("الرماة", archers));
        root.addView(field("الفرسان", cavalry));
        root.addView(field("المدفعية", artillery));

        openAt = new EditText(this);
        openAt.setSingleLine();
        openAt.setHint("مثال: 2026-08-25 20:00");
        openAt.setTextColor(Color.WHITE);
        openAt.setHintTextColor(0xff93a8b9);
        RoyalUi.input(openAt);
        root.addView(text("موعد فتح مملكة العالم للاحتلال", 16, 0xffffd36b));
        root.addView(openAt, new LinearLayout.LayoutParams(-1, dp(54)));
        root.addView(text("اكتب الموعد بتوقيت جهازك: سنة-شهر-يوم ساعة:دقيقة", 12, 0xffbfd0de));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        save = new Button(this);
        save.setText("حفظ الجيش والموعد");
        RoyalUi.green(save);
        save.setOnClickListener(new MultiActivityClickDispatcher(this, 3));
        buttons.addView(save, new LinearLayout.LayoutParams(-1, dp(56)));
        root.addView(buttons);

        status = text("", 14, Color.WHITE);
        root.addView(status);

        // Called only after every field has been assigned, because load, render and the callbacks
        // later use these references.
        setContentView(scroll);
    }

    private View field(String label, EditText input) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        TextView text = text(label, 15, Color.WHITE);
        text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Zero widths with weights 0.35 and 0.65 split the row so the label takes about a third
        // and the input the rest.
        row.addView(text, new LinearLayout.LayoutParams(0, dp(58), 0.35f));
        row.addView(input, new LinearLayout.LayoutParams(0, dp(54), 0.65f));
        return row;
    }

    private EditText num(String hint) {
        EditText edit = new EditText(this);
        edit.setSingleLine();
        // The numeric input class shows a digit keyboard, but value() still parses the text on its
        // own terms.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setHint(hint);
        edit.setTextColor(Color.WHITE);
        edit.setHintTextColor(0xff93a8b9);
        RoyalUi.input(edit);
        return edit;
    }

    private LinearLayout.LayoutParams layout(int w, int h, int top) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, h);
        p.setMargins(0, dp(top), 0, 0);
        return p;
    }

    /**
     * Load and save share this endpoint and are told apart by the body's "action" value, "get" or
     * "set".
     */
    private String url() {
        return BackendConfig.ADMIN_WORLD_KINGDOM_URL;
    }

    private void load() {
        status.setText("جارٍ تحميل إعدادات مملكة العالم…");

        try {
            JSONObject body = new JSONObject();
            // The failure branch only catches errors from building the request; network failures
            // arrive through LoadCallback.fail.
            body.put("action", "get");
            // LoadCallback handles the response and renders the settings on
            // success.
            SupabaseGameApi.call(url(), body, new LoadCallback(this));
        } catch (Exception ex) {
            status.setText("تعذر تحميل الإعدادات");
        }
    }

    private void render(JSONObject data) {
        // Fields missing from the reply fall back to these defaults: 10000 infantry, 7000 archers,
        // 4000 cavalry and 20 artillery.
        infantry.setText(String.valueOf(data.optLong("npcInfantry", 10000)));
        archers.setText(String.valueOf(data.optLong("npcArchers", 7000)));
        cavalry.setText(String.valueOf(data.optLong("npcCavalry", 4000)));
        artillery.setText(String.valueOf(data.optLong("npcArtillery", 20)));

        // An empty string when no open time is set, so local() gives "" and the input is cleared.
        String iso = data.optString("unlocksAt", "");
        openAt.setText(local(iso));

        // A null army means the server sent no garrison object, and the summary line shows a
        // not-created message instead of counts.
        JSONObject army = data.optJSONObject("currentGarrison");
        current.setText(
                "الحامية الحالية: "
                        + (army == null ? "لم تُنشأ بعد" : "مشاة " + army.optLong("infantry") + " • رماة " + army.optLong("archers") + " • فرسان " + army.optLong("cavalry") + " • مدفعية " + army.optLong("artilleryCannons"))
                        + "\nموعد الفتح: " + (iso.isEmpty() ? "غير محدد" : local(iso))
        );
        status.setText("تم تحميل الإعدادات");
    }

    private void save() {
        long i = value(infantry);
        long a = value(archers);
        long c = value(cavalry);
        long art = value(artillery);
        // toIso returns "" for any text that does not strictly match the expected pattern, which
        // the check below treats as invalid.
        String iso = toIso(bj0.n(openAt));

        // Only the time is validated here; the garrison counts are always sent, with unreadable
        // values becoming 0.
        if (iso.isEmpty()) {
            status.setText("اكتب موعدًا صحيحًا مثل 2026-08-25 20:00");
            return;
        }

        // Disabling the button before the request blocks duplicate saves until a callback or the
        // catch block enables it again.
        save.setEnabled(false);
        status.setText("جارٍ حفظ الحامية وموعد الفتح…");

        try {
            JSONObject body = new JSONObject();
            body.put("action", "set");
            body.put("npcInfantry", i);
            body.put("npcArchers", a);
            body.put("npcCavalry", c);
            body.put("npcArtillery", art);
            body.put("unlocksAt", iso);
            // Every save sends enabled as true, so saving the form also switches the kingdom on.
            body.put("enabled", true);

            SupabaseGameApi.call(url(), body, new SaveCallback(this));
        } catch (Exception ex) {
            // Building the JSON failed before any request was sent, so the button is enabled again
            // here because no callback will do it.
            save.setEnabled(true);
            status.setText("تعذر الحفظ");
        }
    }

    private long value(EditText edit) {
        try {
            // Negative numbers are clamped to 0; blank text, non-digits and values beyond the long
            // range throw and also give 0.
            return Math.max(0, Long.parseLong(edit.getText().toString().trim()));
        } catch (Exception e) {
            return 0;
        }
    }

    // Converts a device-local "yyyy-MM-dd HH:mm" time to a UTC ISO-8601 string, or "" if invalid.
    private String toIso(String raw) {
        try {
            // Strict parsing rejects values such as month 13 or hour 25 instead of rolling them
            // into the next period.
            DateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            local.setLenient(false);
            Date date = local.parse(raw);
            // Locale.US keeps the output in ASCII digits. For example, on a UTC+3 device, 20:00
            // local becomes 17:00:00Z.
            DateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            return utc.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    // Converts an ISO-8601 timestamp to device-local "yyyy-MM-dd HH:mm", or "" if unparsable.
    private String local(String iso) {
        try {
            // SimpleDateFormat's Z pattern expects offsets like +0300, so a trailing Z becomes
            // +0000 and a "+03:00" suffix loses its colon.
            String n = iso.endsWith("Z") ? iso.substring(0, iso.length() - 1) + "+0000" : iso.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
            // A dot in the string signals fractional seconds, so the pattern with SSS is chosen;
            // otherwise parsing would fail on the fraction.
            SimpleDateFormat p = new SimpleDateFormat(iso.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSSZ" : "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            Date d = p.parse(n);
            // Formats in the device's default time zone, which is how the open time round-trips
            // through toIso with the same pattern.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(d);
        } catch (Exception e) {
            return "";
        }
    }

    private TextView text(String value, float sp, int color) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        // Each label gets 8 dp padding on every side and centred text, except where a caller
        // changes the gravity.
        view.setPadding(dp(8), dp(8), dp(8), dp(8));
        return view;
    }

    private String clean(String value) {
        // A null error is taken as a connection failure. FORBIDDEN is checked before
        // SERVER_REQUIRED, so a message that contains both is shown as the not-admin text.
        if (value == null) return "خطأ اتصال";
        if (value.contains("FORBIDDEN")) return "هذا الحساب غير مسجل كأدمن";
        if (value.contains("SERVER_REQUIRED")) return "اختر السيرفر أولًا";
        return value;
    }

    private int dp(float value) {
        // The value is rounded to the nearest pixel and kept at least 1, so dp(0) still returns 1.
        return Math.max(1, (int) (value * getResources().getDisplayMetrics().density + 0.5f));
    }

    // Accessors used by the request callback classes.
    public static Button getSaveButton(AdminWorldKingdomActivity activity) {
        return activity.save;
    }

    public static TextView getStatusView(AdminWorldKingdomActivity activity) {
        return activity.status;
    }

    public static String cleanMessage(AdminWorldKingdomActivity activity, String message) {
        return activity.clean(message);
    }

    public static void reload(AdminWorldKingdomActivity activity) {
        activity.load();
    }

    public static void renderSettings(AdminWorldKingdomActivity activity, JSONObject data) {
        activity.render(data);
    }

    // Entry points invoked by the router, task and listener classes of this screen.
    public static void onPendingUpdate(AdminWorldKingdomActivity activity, String account, boolean admin, String role) {
        // The admin flag is handed to a task run on the UI thread; the account and role arguments
        // are not passed on.
        activity.runOnUiThread(new AdminSettingsTask(activity, admin, 8));
    }

    public static void onAdminCheckResult(AdminWorldKingdomActivity activity, boolean admin) {
        // Either a negative admin result or a missing manage_server permission closes the screen
        // before any settings are fetched.
        if (!admin || !AdminRoleManager.hasPermission(activity, "manage_server")) {
            activity.finish();
            return;
        }

        activity.load();
    }

    public static void onSaveClicked(AdminWorldKingdomActivity activity, View v) {
        activity.save();
    }

    /**
     * Handles the "get" reply: success fills the form through render, and failure writes an error
     * message to the status line.
     */
    static class LoadCallback implements SupabaseGameApi.Callback {
       final AdminWorldKingdomActivity activity;

       public LoadCallback(AdminWorldKingdomActivity activity) {
          this.activity = activity;
       }

       @Override
       public void fail(String error) {
          // fail and ok post their work with runOnUiThread, so the views are changed on the main
          // thread whatever thread the reply arrives on.
          this.activity.runOnUiThread(new IndexedRunnable(6, this));
       }

       @Override
       public void ok(JSONObject data) {
          this.activity.runOnUiThread(new DispatchRunnable(this, 10, data));
       }

       public static void invokeFailure(LoadCallback callback) {
          callback.showLoadFailure();
       }

       public static void invokeSuccess(LoadCallback callback, JSONObject data) {
          callback.applySettings(data);
       }

       private void showLoadFailure() {
          AdminWorldKingdomActivity.getStatusView(this.activity)
             .setText("\u062a\u0639\u0630\u0631 \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a");
       }

       private void applySettings(JSONObject data) {
          AdminWorldKingdomActivity.renderSettings(this.activity, data);
       }
    }

    /**
     * Handles the "set" reply. Both outcomes enable the save button again; a failure shows the
     * cleaned error text, and a success starts a fresh load.
     */
    static class SaveCallback implements SupabaseGameApi.Callback {
       final AdminWorldKingdomActivity activity;

       public SaveCallback(AdminWorldKingdomActivity activity) {
          this.activity = activity;
       }

       @Override
       public void fail(String error) {
          this.activity.runOnUiThread(new DispatchRunnable(this, 11, error));
       }

       @Override
       public void ok(JSONObject data) {
          this.activity.runOnUiThread(new IndexedRunnable(7, this));
       }

       public static void invokeSaveFailure(SaveCallback callback, String error) {
          callback.showSaveFailure(error);
       }

       public static void invokeSaveSuccess(SaveCallback callback) {
          callback.showSaved();
       }

       private void showSaveFailure(String error) {
          AdminWorldKingdomActivity.getSaveButton(this.activity).setEnabled(true);
          // The server error goes through clean(), so known codes appear as localized messages and
          // a null error as a connection error.
          AdminWorldKingdomActivity.getStatusView(this.activity)
             .setText("\u062a\u0639\u0630\u0631 \u0627\u0644\u062d\u0641\u0638: " + AdminWorldKingdomActivity.cleanMessage(this.activity, error));
       }

       private void showSaved() {
          AdminWorldKingdomActivity.getSaveButton(this.activity).setEnabled(true);
          AdminWorldKingdomActivity.getStatusView(this.activity)
             .setText("\u062a\u0645 \u0627\u0644\u062d\u0641\u0638 \u2713 \u0627\u0644\u0639\u062f \u0627\u0644\u062a\u0646\u0627\u0632\u0644\u064a \u0633\u064a\u0638\u0647\u0631 \u0641\u0648\u0642 \u0645\u0645\u0644\u0643\u0629 \u0627\u0644\u0639\u0627\u0644\u0645");
          // Reloading after a save makes the form and summary show what the server actually
          // stored.
          AdminWorldKingdomActivity.reload(this.activity);
       }
    }
}
