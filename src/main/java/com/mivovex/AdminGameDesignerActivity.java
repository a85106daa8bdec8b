/*
 * Builds an admin form for server-driven game settings, loads the current values from the admin
 * endpoint and sends edited values back. Each text or number field is registered under a setting
 * key in one of two ordered maps. `call` reads those maps to build a "set" request, and `render`
 * reads the same maps to fill the fields from a response. Four JSON editors and a checkbox sit
 * outside the maps and are handled one by one. Each request disables the controls, and they are
 * enabled again when the server answers, when the request fails or when the request cannot be
 * built.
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

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every view is created in code. The form has no layout resource; its structure comes from the
 * order of the section, txt and num calls in build.
 */
public class AdminGameDesignerActivity extends Activity {

    /**
     * Maps each setting key to its field. The key is used as the request body name and as the
     * response lookup name. Insertion order keeps the loops in the same order as the form.
     */
    private final LinkedHashMap<String, EditText> text = new LinkedHashMap<>();
    /**
     * Numeric fields. On save their text becomes a long, with 0 for blank or unparseable text, so
     * their keys never go out as strings.
     */
    private final LinkedHashMap<String, EditText> num = new LinkedHashMap<>();
    /**
     * This checkbox is not in either map. `call` sends it as buttonMotionEnabled, and `render`
     * checks it when that key is missing from the response.
     */
    private CheckBox buttonMotion;
    /**
     * This editor must hold a JSON object, because it is parsed and nested as an object under
     * assetOverrides.
     */
    private EditText assetJson;
    private EditText textJson;
    /**
     * This editor's text is checked as a JSON object, but it is sent as a raw string.
     */
    private EditText supportQnaJson;
    private EditText supportKnowledgeJson;
    private TextView status;
    private Button load;
    private Button save;

    @Override
    public void onCreate(Bundle b) {
        // build must run before verify. The permission outcome can lead to `call`, which uses
        // status, the buttons and the field maps, so they must already exist.
        super.onCreate(b);
        build();
        verify();
    }

    private void build() {
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(0xFF071426);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        // The padding is in raw pixels, unlike the field heights, which go through dp().
        page.setPadding(22, 26, 22, 50);
        scroll.addView(page);

        page.addView(createTextView("🎨 مصمم اللعبة من السيرفر", 27, 0xFFF0C24F));
        page.addView(createTextView("التغييرات هنا تُحمّل من السيرفر ولا تحتاج APK جديدًا بعد تثبيت هذه النسخة.", 14, Color.WHITE));

        section(page, "الفوتر");
        txt(page, "footerOrderCsv", "الترتيب: map,army,city,farm,stats");
        txt(page, "footerMapAction", "وظيفة زر الخريطة: map أو villages");
        txt(page, "mapTopRightAction", "وظيفة الأيقونة تحت الذهب بالخريطة: villages أو attacks");
        txt(page, "footerLabelMap", "اسم زر الخريطة");
        txt(page, "footerLabelArmy", "اسم زر الجيش");
        txt(page, "footerLabelCity", "اسم زر المملكة");
        txt(page, "footerLabelFarm", "اسم زر المزرعة");
        txt(page, "footerLabelStats", "اسم زر الإحصائيات");
        num(page, "footerHeightDp", "ارتفاع الفوتر dp");
        num(page, "footerIconDp", "حجم أيقونة الفوتر dp");
        num(page, "footerTextSp", "حجم نص الفوتر sp");

        // Adds ASSETS_URL to the heading so the admin can see the base address the icon links are
        // expected under.
        section(page, "أيقونات الفوتر — روابط داخل " + BackendConfig.ASSETS_URL);
        txt(page, "navMapIconUrl", "رابط أيقونة الخريطة");
        txt(page, "navArmyIconUrl", "رابط أيقونة الجيش");
        txt(page, "navCityIconUrl", "رابط أيقونة المملكة");
        txt(page, "navFarmIconUrl", "رابط أيقونة المزرعة");
        txt(page, "navStatsIconUrl", "رابط أيقونة الإحصائيات");

        section(page, "الهيدر والحركة");
        txt(page, "headerActionOrderCsv", "ترتيب الهيدر: tasks,alliance,messages,sound,gold");
        txt(page, "headerTasksLabel", "اسم المهام");
        txt(page, "headerAllianceLabel", "اسم التحالف");
        txt(page, "headerMessagesLabel", "اسم الرسائل");
        txt(page, "headerSoundLabel", "اسم الصوت");
        txt(page, "headerGoldLabel", "اسم الذهب");
        num(page, "headerResourceHeightDp", "ارتفاع شريط الموارد dp");
        num(page, "headerActionHeightDp", "ارتفاع شريط الاختصارات dp");

        // This checkbox is added to the page directly rather than through txt or num, which is why
        // call, render and setEnabled each handle it separately.
        buttonMotion = new CheckBox(this);
        buttonMotion.setText("حركة ضغط الأزرار مفعلة");
        buttonMotion.setTextColor(Color.WHITE);
        page.addView(buttonMotion);
        // The 88-100 range appears only in the hint. Nothing in this class enforces it, so any
        // digits are saved.
        num(page, "buttonPressScalePct", "تصغير الزر عند الضغط % (88-100)");
        num(page, "buttonMotionMs", "سرعة الحركة ms");

        section(page, "تقارير المعارك");
        txt(page, "reportVictoryTitle", "عنوان الفوز");
        txt(page, "reportDefeatTitle", "عنوان الهزيمة");
        txt(page, "reportVictoryPhrase", "عبارة إضافية للفائز");
        txt(page, "reportDefeatPhrase", "عبارة إضافية للخاسر");
        txt(page, "reportVictoryImageUrl", "رابط صورة الفوز");
        txt(page, "reportDefeatImageUrl", "رابط صورة الهزيمة");

        section(page, "إعلان المكافأة");
        txt(page, "rewardedButtonText", "نص زر الإعلان الجاهز");
        txt(page, "rewardedLoadingText", "نص تجهيز الإعلان");
        txt(page, "rewardedAutoLoadingText", "نص الانتظار التلقائي");
        txt(page, "rewardedRetryText", "نص إعادة التجهيز");

        section(page, "زمن التعزيز");
        // The value is stored as whole seconds. defaults() puts 720 here when the field is blank.
        num(page, "supportOutboundSeconds", "زمن ذهاب التعزيز بالثواني — 720 = 12 دقيقة");
        num(page, "supportReturnSeconds", "زمن رجوع التعزيز بالثواني — 720 = 12 دقيقة");

        section(page, "ترتيب التقارير");
        txt(page, "reportSectionOrderCsv", "الترتيب: battle,support,scout,trade");
        txt(page, "reportTabBattleLabel", "اسم تبويب المعارك");
        txt(page, "reportTabSupportLabel", "اسم تبويب التعزيزات");
        txt(page, "reportTabScoutLabel", "اسم تبويب الاستطلاع");
        txt(page, "reportTabTradeLabel", "اسم تبويب الموارد");

        section(page, "دعم ملوك العالم الذكي");
        // This is a text field, so leading zeros survive. A num field would go through
        // Long.parseLong and lose them.
        txt(page, "gameAssistantAdminNumber", "رقم واتساب الإدارة — مثال 00201000000000");
        supportQnaJson = new EditText(this);
        supportQnaJson.setHint("أسئلة سريعة JSON مثل: {\"فين المتجر؟\":\"من الهيدر اضغط الذهب\"}");
        supportQnaJson.setMinLines(4);
        supportQnaJson.setGravity(Gravity.START | Gravity.TOP);
        supportQnaJson.setTextColor(Color.WHITE);
        supportQnaJson.setHintTextColor(0xFF8295A8);
        RoyalUi.input(supportQnaJson);
        // -1 is MATCH_PARENT, so the editor fills the width at a fixed height of 130dp.
        page.addView(supportQnaJson, new LinearLayout.LayoutParams(-1, dp(130)));
        supportKnowledgeJson = new EditText(this);
        supportKnowledgeJson.setHint("معرفة إضافية JSON. مثال: {\"حدث خاص\":{\"aliases\":[\"الحدث\",\"المسابقة\"],\"answer\":\"شرح الحدث الحالي\"}}");
        supportKnowledgeJson.setMinLines(6);
        supportKnowledgeJson.setGravity(Gravity.START | Gravity.TOP);
        supportKnowledgeJson.setTextColor(Color.WHITE);
        supportKnowledgeJson.setHintTextColor(0xFF8295A8);
        RoyalUi.input(supportKnowledgeJson);
        page.addView(supportKnowledgeJson, new LinearLayout.LayoutParams(-1, dp(180)));

        section(page, "متقدم: استبدال أي صورة/أيقونة");
        assetJson = new EditText(this);
        assetJson.setHint("JSON مثل: {\"icon_inbox_generated\":\"" + BackendConfig.ASSETS_URL + "mail.webp\"}");
        assetJson.setMinLines(4);
        assetJson.setGravity(Gravity.START | Gravity.TOP);
        assetJson.setTextColor(Color.WHITE);
        assetJson.setHintTextColor(0xFF8295A8);
        RoyalUi.input(assetJson);
        page.addView(assetJson, new LinearLayout.LayoutParams(-1, dp(130)));

        section(page, "متقدم: استبدال أي نص ثابت");
        textJson = new EditText(this);
        textJson.setHint("JSON مثل: {\"العودة\":\"رجوع\",\"تقارير المملكة\":\"سجل المعارك\"}");
        textJson.setMinLines(4);
        textJson.setGravity(Gravity.START | Gravity.TOP);
        textJson.setTextColor(Color.WHITE);
        textJson.setHintTextColor(0xFF8295A8);
        RoyalUi.input(textJson);
        page.addView(textJson, new LinearLayout.LayoutParams(-1, dp(130)));

        load = createButton("تحميل القيم الحالية");
        load.setOnClickListener(new ActivityClickListener(this, 1));
        page.addView(load);
        save = createButton("حفظ وتطبيق على السيرفر");
        RoyalUi.green(save);
        save.setOnClickListener(new ActivityClickListener(this, 0));
        page.addView(save);
        status = createTextView("", 14, 0xFFFFD36B);
        page.addView(status);
        Button back = createButton("العودة");
        back.setOnClickListener(new ActivityClickListener(this, 2));
        page.addView(back);
        setContentView(scroll);
    }

    private void verify() {
        AdminRoleManager.refresh(this, new ResultRouter(4, this));
    }

    private void call(String action) {
        // Disabling first stops a second load or save while a request is pending. Three paths
        // enable the controls again: handleServerOk, ListCallback.showMessage, and the catch
        // below.
        setEnabled(false);
        status.setText("جاري الاتصال بالسيرفر…");
        try {
            JSONObject body = new JSONObject();
            body.put("action", action);
            if ("set".equals(action)) {
                // Text values are trimmed, so a value that is only spaces is sent as an empty
                // string.
                for (Map.Entry<String, EditText> e : text.entrySet()) body.put(e.getKey(), e.getValue().getText().toString().trim());
                // Blank fields are sent as 0, not as the defaults() value. For example, " 76 "
                // sends 76, while "" or "abc" sends 0.
                for (Map.Entry<String, EditText> e : num.entrySet()) body.put(e.getKey(), readLongOr(e.getValue(), 0));
                body.put("buttonMotionEnabled", buttonMotion.isChecked());
                String assets = assetJson.getText().toString().trim();
                // Malformed JSON throws here, so no request is sent and the catch shows the
                // failure. An empty editor sends an empty object.
                if (!assets.isEmpty()) body.put("assetOverrides", new JSONObject(assets)); else body.put("assetOverrides", new JSONObject());
                String texts = textJson.getText().toString().trim();
                if (!texts.isEmpty()) body.put("textOverrides", new JSONObject(texts)); else body.put("textOverrides", new JSONObject());
                // Parsed only to validate; sent as raw strings
                String qna = supportQnaJson.getText().toString().trim();
                // The parsed object is thrown away. Building it only makes malformed text throw
                // before anything is sent.
                if (!qna.isEmpty()) new JSONObject(qna);
                body.put("gameAssistantCustomQnaJson", qna.isEmpty() ? "{}" : qna);
                String knowledge = supportKnowledgeJson.getText().toString().trim();
                if (!knowledge.isEmpty()) new JSONObject(knowledge);
                body.put("gameAssistantKnowledgeJson", knowledge.isEmpty() ? "{}" : knowledge);
            }
            // The callback carries the action so the success path can tell a load from a save when
            // it picks the status text.
            SupabaseGameApi.call(BackendConfig.ADMIN_SERVER_URL, body, new RequestCallback(this, action));
        } catch (Exception e) {
            // This catches JSON construction errors, including bad editor text. It clears the
            // "connecting" text and enables the form again so the admin can correct the input.
            status.setText("تعذر تجهيز الطلب");
            setEnabled(true);
        }
    }

    private void render(JSONObject json) {
        // Only keys present in the response overwrite a field. A missing key leaves whatever the
        // field already holds.
        for (Map.Entry<String, EditText> e : text.entrySet()) if (json.has(e.getKey())) e.getValue().setText(json.optString(e.getKey(), ""));
        // optLong turns a numeric string such as "76" into 76. Text it cannot read as a number
        // becomes 0.
        for (Map.Entry<String, EditText> e : num.entrySet()) if (json.has(e.getKey())) e.getValue().setText(String.valueOf(json.optLong(e.getKey())));
        // A missing key or a non-boolean value leaves motion checked.
        buttonMotion.setChecked(json.optBoolean("buttonMotionEnabled", true));
        JSONObject assets = json.optJSONObject("assetOverrides");
        // A missing or non-object value leaves the editor unchanged. An object is shown in compact
        // form, with no line breaks.
        if (assets != null) assetJson.setText(assets.toString());
        JSONObject texts = json.optJSONObject("textOverrides");
        if (texts != null) textJson.setText(texts.toString());
        Object qna = json.opt("gameAssistantCustomQnaJson");
        // The server may return either a nested object or a string. A JSON null or a missing key
        // leaves the editor as it was.
        if (qna != null && !JSONObject.NULL.equals(qna)) supportQnaJson.setText(qna instanceof JSONObject ? ((JSONObject) qna).toString() : String.valueOf(qna));
        Object knowledge = json.opt("gameAssistantKnowledgeJson");
        if (knowledge != null && !JSONObject.NULL.equals(knowledge)) supportKnowledgeJson.setText(knowledge instanceof JSONObject ? ((JSONObject) knowledge).toString() : String.valueOf(knowledge));
        // This runs after the server values are in place, so it fills only the fields the response
        // left blank.
        defaults();
    }

    /**
     * Only some keys have defaults. Fields such as the icon URLs, report image URLs,
     * rewardedAutoLoadingText, rewardedRetryText, the admin number and the two header heights stay
     * blank if the server sends nothing.
     */
    private void defaults() {
        setIfEmpty("footerOrderCsv", "map,army,city,farm,stats");
        setIfEmpty("headerActionOrderCsv", "tasks,alliance,messages,sound,gold");
        setIfEmpty("headerTasksLabel", "المهام");
        setIfEmpty("headerAllianceLabel", "التحالف");
        setIfEmpty("headerMessagesLabel", "الرسائل");
        setIfEmpty("headerSoundLabel", "الصوت");
        setIfEmpty("headerGoldLabel", "الذهب");
        setIfEmpty("reportSectionOrderCsv", "battle,support,scout,trade");
        setIfEmpty("reportTabBattleLabel", "المعارك");
        setIfEmpty("reportTabSupportLabel", "التعزيزات");
        setIfEmpty("reportTabScoutLabel", "الاستطلاع");
        setIfEmpty("reportTabTradeLabel", "الموارد");
        setIfEmpty("footerMapAction", "map");
        setIfEmpty("mapTopRightAction", "villages");
        setIfEmpty("footerLabelMap", "الخريطة");
        setIfEmpty("footerLabelArmy", "الجيش");
        setIfEmpty("footerLabelCity", "المملكة");
        setIfEmpty("footerLabelFarm", "المزرعة");
        setIfEmpty("footerLabelStats", "الإحصائيات");
        setIfEmpty("reportVictoryTitle", "🏆 انتصار");
        setIfEmpty("reportDefeatTitle", "⚔ هزيمة");
        setIfEmpty("reportVictoryPhrase", "المجد للمنتصر 👑");
        setIfEmpty("reportDefeatPhrase", "استعد للثأر في المعركة القادمة ⚔");
        setIfEmpty("rewardedButtonText", "شاهد واربح");
        setIfEmpty("rewardedLoadingText", "جاري تجهيز الإعلان…");
        setNumIfEmpty("footerHeightDp", 76); setNumIfEmpty("footerIconDp", 38); setNumIfEmpty("footerTextSp", 10);
        setNumIfEmpty("buttonPressScalePct", 96); setNumIfEmpty("buttonMotionMs", 85);
        setNumIfEmpty("supportOutboundSeconds", 720);
        setNumIfEmpty("supportReturnSeconds", 720);
    }

    private void section(LinearLayout p, String title) { TextView tv = createTextView(title, 19, 0xFFFFD36B); tv.setPadding(8, 22, 8, 8); p.addView(tv); }
    /**
     * If the same key is registered twice, the map keeps only the later field. Both fields stay on
     * screen, but only the later one is saved or loaded.
     */
    private void txt(LinearLayout p, String key, String hint) { EditText e = createInput(hint, false); text.put(key, e); p.addView(e, new LinearLayout.LayoutParams(-1, dp(54))); }
    private void num(LinearLayout p, String key, String hint) { EditText e = createInput(hint, true); num.put(key, e); p.addView(e, new LinearLayout.LayoutParams(-1, dp(54))); }
    /**
     * TYPE_CLASS_NUMBER with no signed or decimal flag limits the keyboard to digits. Negative or
     * fractional values cannot normally be typed.
     */
    private EditText createInput(String hint, boolean numeric) { EditText e = new EditText(this); e.setHint(hint); e.setTextColor(Color.WHITE); e.setHintTextColor(0xFF8295A8); e.setInputType(numeric ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); RoyalUi.input(e); return e; }
    /**
     * The fallback f covers both blank text and parse failures, such as text too large for a long.
     */
    private long readLongOr(EditText e, long f) { try { String v=e.getText().toString().trim(); return v.isEmpty()?f:Long.parseLong(v);}catch(Exception ignored){return f;} }
    /**
     * An unknown key returns null from the map and is silently skipped. Text made only of spaces
     * counts as empty and is replaced.
     */
    private void setIfEmpty(String key, String value) { EditText e=text.get(key); if(e!=null&&e.getText().toString().trim().isEmpty()) e.setText(value); }
    private void setNumIfEmpty(String key, long value) { EditText e=num.get(key); if(e!=null&&e.getText().toString().trim().isEmpty()) e.setText(String.valueOf(value)); }
    /**
     * The JSON editors are checked for null in case this runs before build has created them.
     */
    private void setEnabled(boolean enabled) { load.setEnabled(enabled); save.setEnabled(enabled); buttonMotion.setEnabled(enabled); if(assetJson!=null)assetJson.setEnabled(enabled);if(textJson!=null)textJson.setEnabled(enabled);if(supportQnaJson!=null)supportQnaJson.setEnabled(enabled);if(supportKnowledgeJson!=null)supportKnowledgeJson.setEnabled(enabled); for(EditText e:text.values())e.setEnabled(enabled); for(EditText e:num.values())e.setEnabled(enabled); }
    /**
     * The result is rounded to the nearest pixel and is never below 1. For example, at density
     * 2.625, dp(54) gives 141.75 + 0.5 = 142.25, which becomes 142.
     */
    private int dp(float v) { return Math.max(1,(int)(v*getResources().getDisplayMetrics().density+.5f)); }
    /**
     * The size is in sp, because setTextSize(float) uses scaled pixels.
     */
    private TextView createTextView(String value,float size,int color){TextView t=new TextView(this);t.setText(value);t.setTextSize(size);t.setTextColor(color);t.setGravity(Gravity.CENTER);return t;}
    private Button createButton(String value){Button b=new Button(this);b.setText(value);RoyalUi.button(b);return b;}

    // Entry points invoked by the listener, router, task and callback classes of this screen.
    public static void onSaveClicked(AdminGameDesignerActivity a, View v) { a.call("set"); }
    public static void onLoadClicked(AdminGameDesignerActivity a, View v) { a.call("get"); }
    public static void onBackButtonClicked(AdminGameDesignerActivity a, View v) { a.finish(); }
    public static void showVerifyError(AdminGameDesignerActivity a, String role, boolean ok, String message) { a.runOnUiThread(new AdminSettingsTask(a, ok, 2)); }
    /**
     * Both checks must pass: the refresh result ok, and the manage_server permission. If either
     * fails, the screen closes without ever sending a get request.
     */
    public static void onPermissionResult(AdminGameDesignerActivity a, boolean ok) {
        if (!ok || !AdminRoleManager.hasPermission(a, "manage_server")) {
            GameToast.makeText(a, "ليس لديك صلاحية تصميم اللعبة", Toast.LENGTH_LONG).show();
            a.finish();
            return;
        }
        // The first load happens only after permission is confirmed, which is why onCreate does
        // not call it directly.
        a.call("get");
    }
    public static void handleServerOk(AdminGameDesignerActivity a, JSONObject result, String action) {
        // render runs after both load and save, so any setting values in a save response also
        // replace the fields, and blanks get their defaults again.
        a.render(result);
        a.status.setText("set".equals(action) ? "✅ تم الحفظ — يصل للاعبين مع تحديث إعدادات السيرفر" : "تم تحميل القيم الحالية");
        ServerUiConfig.refresh(a);
        // The controls are enabled again last, after the fields and status are updated, so the
        // admin cannot edit half-rendered values.
        a.setEnabled(true);
    }
    /** The failure side of RequestCallback. */
    interface ListCallback { static void showMessage(ListCallback c, String error) { AdminGameDesignerActivity a = ((RequestCallback) c).activity; a.status.setText("تعذر التنفيذ: " + RoyalDialog.friendlyProblem(error)); a.setEnabled(true); } }

    /**
     * Callback for the get and set requests. Both outcomes move to the UI thread before touching views.
     */
    static class RequestCallback implements SupabaseGameApi.Callback, AdminGameDesignerActivity.ListCallback {
       /**
        * ListCallback.showMessage casts back to RequestCallback and reads this field to reach the
        * screen's views.
        */
       final AdminGameDesignerActivity activity;
       /**
        * This is "get" or "set", passed on unchanged to handleServerOk, which chooses the status
        * text from it.
        */
       final String action;

       public RequestCallback(AdminGameDesignerActivity activity, String action) {
          this.activity = activity;
          this.action = action;
       }

       @Override
       public void ok(JSONObject r) {
          // Network callbacks may arrive off the main thread, so the result is posted to the UI
          // thread before any view is touched.
          this.activity.runOnUiThread(new ActionRunnable2(2, this, r, this.action));
       }

       @Override
       public void fail(String m) {
          // The failure message is posted to the UI thread the same way, before status is updated.
          this.activity.runOnUiThread(new DispatchRunnable(this, 6, m));
       }

       /**
        * Static forwarder that passes the stored activity to the screen's handleServerOk.
        */
       public static void handleServerOk(RequestCallback callback, JSONObject r, String action) {
          AdminGameDesignerActivity.handleServerOk(callback.activity, r, action);
       }
    }
}
