/*
 * Builds a right-to-left screen of per-category notification switches backed by a remote settings
 * service, plus a button that tests push delivery while the game is closed. onCreate builds the
 * views first, so that the status and items fields exist before the settings request goes out.
 * Loaded settings become one switch per category, and each toggle sends a single-key save. Network
 * results arrive through static entry points that move the work onto the UI thread before touching
 * views. The push test re-registers the device and asks the server to schedule a delayed test,
 * retrying on a timer until the server confirms.
 */
package com.mivovex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;

public class NotificationSettingsActivity extends Activity {
  private LinearLayout root, items;
  private TextView status;

  @Override
  public void onCreate(Bundle b) {
    super.onCreate(b);
    build();
    PushNotifications.ensure(this);
    load();
  }

  /**
   * Converts dp to pixels, rounding to nearest and never below 1. At density 2.625, dp(16) is
   * 16*2.625+0.5=42.5, truncated to 42; dp(0) still yields 1.
   */
  private int dp(float v) {
    return Math.max(1, (int) (v * getResources().getDisplayMetrics().density + 0.5f));
  }

  private TextView txt(String text, int sp) {
    TextView t = new TextView(this);
    t.setText(text);
    t.setTextSize(sp);
    t.setTextColor(WarTheme.primaryText(this));
    t.setGravity(android.view.Gravity.CENTER);
    t.setPadding(dp(8), dp(10), dp(8), dp(10));
    return t;
  }

  private Button btn(String text) {
    Button b = SocialRoyalUi.button(this, text, true);
    b.setAllCaps(false);
    return b;
  }

  /**
   * Full-width params with a top margin; a negative height such as -2 (WRAP_CONTENT) passes
   * through unscaled, while zero or positive values are treated as dp.
   */
  private LinearLayout.LayoutParams row(int h, int m) {
    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, h >= 0 ? dp(h) : h);
    p.setMargins(0, dp(m), 0, 0);
    return p;
  }

  private void build() {
    ViewGroup page = SocialRoyalUi.page(this);
    ScrollView scroll = new ScrollView(this);
    root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    root.setPadding(dp(16), dp(20), dp(16), dp(30));
    TextView title = txt("🔔 إعدادات الإشعارات", 28);
    title.setTextColor(WarTheme.accent(this));
    root.addView(title);
    root.addView(txt("اختر التنبيهات التي تريد استقبالها من اللعبة.", 14));
    items = new LinearLayout(this);
    items.setOrientation(LinearLayout.VERTICAL);
    items.setPadding(dp(12), dp(10), dp(12), dp(10));
    com.mivovex.RoyalUi.panel(items);
    root.addView(items, row(-2, 10));
    status = txt("جاري التحميل…", 13);
    root.addView(status);
    Button test = btn("⚡ اختبار إشعار واللعبة مغلقة");
    test.setOnClickListener(v -> testClosedAppPush(test));
    root.addView(test, row(56, 10));
    Button back = btn("العودة إلى الإعدادات");
    back.setOnClickListener(new MultiActivityClickDispatcher(this, 9));
    root.addView(back, row(52, 12));
    scroll.addView(root);
    page.addView(scroll, new FrameLayout.LayoutParams(-1, -1));
    setContentView(page);
  }

  private void load() {
    EngagementApi.call("settings_get", null, new NotificationSettingsCallback(this, 1));
  }

  static void postLoadResult(NotificationSettingsActivity a, JSONObject r, boolean ok, String m) {
    a.runOnUiThread(new JsonTaskRunner(a, ok, r, 11));
  }

  /**
   * Runs on the UI thread; any failure or a null response leaves the existing switches in place
   * and only changes the status text.
   */
  static void populateSettings(NotificationSettingsActivity a, boolean ok, JSONObject r) {
      TextView status = a.status; LinearLayout items = a.items;
      if (ok && r != null) {
        JSONObject s = r.optJSONObject("settings");
        // Clearing first keeps a repeated load from stacking duplicate switches.
        items.removeAllViews();
        String[][] list = {{"attacks","الهجمات القادمة"},{"reports","تقارير المعارك"},{"upgrades","اكتمال الترقيات"},{"army","الجيش والتعزيزات"},{"alliance","التحالف"},{"messages","الرسائل"}};
        for (String[] pair : list) {
          Switch sw = new Switch(a); sw.setText(pair[1]); sw.setTextColor(WarTheme.primaryText(a)); sw.setTextSize(16); sw.setPadding(a.dp(12), a.dp(7), a.dp(12), a.dp(7));
          // A missing "settings" object or a missing key shows the switch as on, so a new account
          // sees every category enabled.
          sw.setChecked(s == null || s.optBoolean(pair[0], true));
          sw.setOnCheckedChangeListener(new CheckedChangeRouter(a, pair, 1));
          items.addView(sw, new LinearLayout.LayoutParams(-1, a.dp(52)));
        }
        status.setText("يتم حفظ أي تغيير تلقائيًا.");
      } else status.setText("تعذر تحميل إعدادات الإشعارات");
  }

  /**
   * Only the toggled key is sent, one request per change, so other categories keep their server
   * values.
   */
  static void onSettingToggled(NotificationSettingsActivity a, String[] pair, android.widget.CompoundButton x, boolean checked) {
    a.save(pair[0], checked);
  }

  private void save(String key, boolean value) {
    try {
      JSONObject a = new JSONObject(); a.put(key, value);
      EngagementApi.call("settings_set", a, new NotificationSettingsCallback(this, 0));
    } catch (Exception e) { status.setText("تعذر الحفظ"); }
  }

  /**
   * Only the ok flag is carried to the UI runner; the response body and message are dropped.
   */
  static void postSaveResult(NotificationSettingsActivity a, JSONObject r, boolean ok, String m) {
    a.runOnUiThread(new AdminSettingsTask(a, ok, 10));
  }

  static void showSaveResult(NotificationSettingsActivity a, boolean ok) {
    a.status.setText(ok ? "تم حفظ إعدادات الإشعارات ✓" : "تعذر الحفظ — حاول مرة أخرى");
  }

  static void onTestPushClicked(NotificationSettingsActivity a, Button test, View v) { a.testClosedAppPush(test); }

  static void closeOnClick(NotificationSettingsActivity a, View v) { a.finish(); }

  private void testClosedAppPush(Button button) {
    // The button stays disabled until the retry chain ends, which keeps a second tap from starting
    // a parallel chain.
    button.setEnabled(false);
    status.setText("جاري ربط الإشعارات الفورية FCM…");
    PushNotifications.registerCurrent(getApplicationContext());
    testClosedAppPushAttempt(button, 0);
  }

  // Up to 12 attempts: the first after 1.8 s, the rest every 3 s.
  private void testClosedAppPushAttempt(Button button, int attempt) {
    // Stops the chain once the activity is closing, so no delayed work touches finished views.
    if (isFinishing() || isDestroyed()) return;
    new Handler(Looper.getMainLooper()).postDelayed(new MultiTargetRunnableDispatcher(this, attempt, button), attempt == 0 ? 1800 : 3000);
  }

  static void runClosedAppPushTest(NotificationSettingsActivity a, int attempt, Button button) {
      try {
        // Registration is repeated on every attempt because the device token may not have been
        // available on earlier tries.
        PushNotifications.registerCurrent(a.getApplicationContext());
        JSONObject body = new JSONObject();
        body.put("delaySeconds", 20);
        EngagementApi.call("push_test", body, (r, ok, m) -> a.runOnUiThread(() -> {
          if (ok && r != null) {
            // A successful call without "scheduled" means the server could not yet target this
            // device, so it retries like a failure but with a registration message.
            if (r.optBoolean("scheduled", false)) {
              button.setEnabled(true);
              a.status.setText("✅ تم ربط FCM وإرسال اختبار. اقفل اللعبة من التطبيقات الأخيرة الآن — سيصل الإشعار خلال 20–30 ثانية.");
            } else if (attempt < 11) {
              // The counter shows the next attempt, 1-based: after attempt 0 it reads 2/12, and
              // after attempt 10 it reads 12/12.
              a.status.setText("جاري تسجيل جهازك في FCM… " + (attempt + 2) + "/12");
              a.testClosedAppPushAttempt(button, attempt + 1);
            } else {
              button.setEnabled(true);
              a.status.setText("لم يكتمل تسجيل FCM. حدّث خدمات Google Play وتأكد أن الإشعارات مسموحة ثم أعد الاختبار.");
            }
            return;
          }
          if (attempt < 11) {
            a.status.setText("جاري إعادة الاتصال بخدمة الإشعارات… " + (attempt + 2) + "/12");
            a.testClosedAppPushAttempt(button, attempt + 1);
          } else {
            button.setEnabled(true);
            a.status.setText("تعذر ربط FCM الآن. تأكد من الإنترنت وخدمات Google Play ثم أعد الاختبار.");
          }
        }));
      } catch (Exception ignored) {
        // A failure while building the request retries with no status update until the twelfth
        // attempt.
        if (attempt < 11) a.testClosedAppPushAttempt(button, attempt + 1);
        else { button.setEnabled(true); a.status.setText("تعذر تجهيز اختبار الإشعار."); }
      }
  }
}
