/*
 * Robolectric tests that drive the game's start against the backend that GameStart.server() runs
 * in process: launch routing, login and account creation, server choice, session reuse, and
 * settings that the server pushes to screens, such as tribe names, style, overrides, language,
 * purchases, art, season end, broadcasts, notifications, live sync and the clock. Helpers find
 * views by text or hint, press buttons, and poll by settling the looper in short steps until a
 * text or a started activity appears. Admin calls share one account that is registered lazily and
 * made super admin on MINE. Tests that change shared settings put them back in finally blocks.
 */
package com.mivovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** The jobs of the start: launch, login and account creation, servers, session, remote UI. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Each test starts signed out, with no village snapshot of an earlier test's king still fresh, and no request of an
     * earlier test still marked in flight (its answer was posted to a main looper that Robolectric resets between tests).
     */
    @Before public void signedOut() throws Exception {
        // With the saved session cleared, launch routes to the login screen unless the test signs
        // a king in first.
        ServerSession.clear(RuntimeEnvironment.getApplication());
        // Zeroes the snapshot time stamp and the loading flag so that this test's first city
        // snapshot is not skipped as too recent or as already loading.
        intervalPassed(TimedUpgradePopup.class, "lastSnapshotSuccess", "snapshotLoading");
        // A busy flag left set by an answer whose looper was reset would block every live refresh
        // of this test.
        intervalPassed(MolookLiveSync.class, "REFRESH_BUSY");
    }

    /** The poller stops; server settings of this part's own world are not left cached for later tests. */
    @After public void stopPoller() {
        // Stops the notification poller so that its schedule does not carry into the next test's
        // process state.
        VpsNotificationPoller.stop();
        ServerUiConfig.resetForServerChange(RuntimeEnvironment.getApplication());
    }

    /** This part's own world on the stand-in, so that its settings reach no other test. */
    static final String MINE = "s13";
    /**
     * Static, so it lives across tests in the same JVM: the admin is registered once and later
     * tests reuse its token.
     */
    static String adminToken;

    /**
     * Runs an admin request on world MINE unless the body already names a serverId. The put adds
     * the key to the caller's own object.
     */
    static JSONObject asAdmin(String url, JSONObject body) throws Exception {
        if (adminToken == null) {
            JSONObject who = new JSONObject().put("email", "admin13@start.test").put("password", "secret123").put("nickname", "مشرف البداية");
            JSONObject r;
            // post throws IllegalStateException when the server refuses; a refused register is
            // retried as a login, so an account already made in this JVM is simply signed in.
            try { r = post(BackendConfig.AUTH_REGISTER_URL, who, ""); } catch (IllegalStateException e) { r = post(BackendConfig.AUTH_LOGIN_URL, who, ""); }
            adminToken = r.getJSONObject("session").getString("token");
            // Grants the staff role only on MINE; tests that use other worlds call debugStaff for
            // them on their own.
            GameStart.server().world.debugStaff("admin13@start.test", MINE, "super_admin");
        }
        // An empty token is passed for register and login; here the admin token authorizes the
        // call.
        return post(url, body.has("serverId") ? body : body.put("serverId", MINE), adminToken);
    }

    /** A king signed in on this part's world, with its settings fetched as the game does at start. */
    static void kingOnMine(String email) throws Exception {
        // The reply is ignored; the call only makes sure that the admin account exists and holds
        // its role on MINE.
        asAdmin(BackendConfig.ADMIN_SERVER_URL, new JSONObject().put("action", "get"));
        GameStart.signIn(email);
        // Points the session at MINE before joining, so that the join and the settings fetch below
        // go to this world and not to the default one.
        ServerSession.set(RuntimeEnvironment.getApplication(), MINE, "season_1");
        post(BackendConfig.SERVERS_URL, new JSONObject().put("action", "join").put("serverId", MINE), ServerSession.token());
        // Settings are fetched last, after the join, so that ServerUiConfig holds MINE's values
        // when the test opens its screens.
        settingsFetched();
    }

    /** Fetches the server's settings as the game does, and waits for the answer. */
    static void settingsFetched() throws Exception {
        // A one-element array, because the lambda may not assign a local variable.
        boolean[] done = {false};
        ServerUiConfig.refresh(RuntimeEnvironment.getApplication(), () -> done[0] = true);
        // Waits at most 160 × 50 ms = 8 s and returns without failing if no answer came; the
        // caller's later assertions catch that case.
        for (int i = 0; i < 160 && !done[0]; i++) GameStart.settle(50);
    }

    /**
     * All visible texts of the window, one per line; contains checks on this string are how tests
     * read a screen.
     */
    static String shown(Activity a) { return String.join("\n", GameStart.texts(a.getWindow().getDecorView(), new ArrayList<>())); }

    static <T extends TextView> List<T> all(View v, Class<T> type, String text, List<T> out) {
        // Matches an EditText by its hint and any other TextView by its text, as substrings. A
        // null hint becomes the string "null" through String.valueOf.
        if (type.isInstance(v) && String.valueOf(v instanceof EditText ? ((EditText) v).getHint() : ((TextView) v).getText()).contains(text)) out.add(type.cast(v));
        // Depth-first, so the list follows view-tree order; tests rely on this when they take
        // get(1) for the second server's button.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, text, out);
        return out;
    }

    static <T extends TextView> T find(View root, Class<T> type, String text) {
        List<T> f = all(root, type, text, new ArrayList<>());
        // An exact text match wins. Otherwise the first substring match is used, which is the
        // usual result for EditTexts found by hint, because their text is compared here, not their
        // hint.
        for (T t : f) if (t.getText().toString().equals(text)) return t;
        // On no match, the failure message lists every text of the root so that the screen can be
        // read in the test report.
        assertFalse("no " + text + " in\n" + String.join("\n", GameStart.texts(root, new ArrayList<>())), f.isEmpty());
        return f.get(0);
    }

    static <T extends TextView> T find(Activity a, Class<T> type, String text) { return find(a.getWindow().getDecorView(), type, text); }

    /**
     * performClick returns true only when a click listener ran, so this also checks that the
     * button is wired.
     */
    static void press(Activity a, String text) { assertTrue(find(a, Button.class, text).performClick()); }

    static void type(Activity a, String hint, String value) { find(a, EditText.class, hint).setText(value); }

    /** Settles until the screen shows the text. */
    static void until(Activity a, String text) throws Exception {
        // Up to 8 s of settling. The final assertion prints the whole screen when the text never
        // came.
        for (int i = 0; i < 160 && !shown(a).contains(text); i++) GameStart.settle(50);
        assertTrue(shown(a), shown(a).contains(text));
    }

    /** Settles until the game starts another activity, and brings that one up. */
    static Activity next() throws Exception { return next(null); }

    static Activity next(Activity from) throws Exception {
        // Each call takes one queued start, since drain loops on it until null. A start made
        // before this call is returned at once.
        Intent i = GameStart.nextStarted();
        for (int n = 0; n < 160 && i == null; n++) { GameStart.settle(50); i = GameStart.nextStarted(); }
        assertNotNull("no activity started from\n" + (from == null ? "" : shown(from)), i);
        // Rebuilds the started screen from the intent's component class name, and passes the
        // intent itself so that its extras reach the new activity.
        @SuppressWarnings("unchecked") Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        // setup runs create, start and resume. The 200 ms settle after it lets the new screen's
        // first requests answer.
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        GameStart.settle(200);
        return a;
    }

    /** Lets delayed posts of the main looper come due. */
    static void later(long ms) throws Exception {
        // Advances the main looper's clock, running every post that falls due within ms. The
        // settle after it handles the work those posts started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        GameStart.settle(100);
    }

    /** Lets the screen's timers tick (and network answers land) until it shows the text. */
    static void ticksUntil(Activity a, String text) throws Exception {
        // At most 12 rounds. Each round advances looper time by 1.2 s, so delayed timers up to
        // about 14 s away can fire.
        for (int i = 0; i < 12 && !shown(a).contains(text); i++) { GameStart.settle(300); later(1200); }
        assertTrue(shown(a), shown(a).contains(text));
    }

    /** Clears a throttle's time stamp of the game, as if its interval had passed since an earlier test. */
    static void intervalPassed(Class<?> owner, String... fields) throws Exception {
        // Only static fields are reached, through a null receiver. A boolean or AtomicBoolean is
        // cleared to false; any other type is taken as a long time stamp and set to 0, which makes
        // the interval since the last run look long.
        for (String name : fields) {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            if (f.getType() == boolean.class) f.setBoolean(null, false);
            else if (f.getType() == AtomicBoolean.class) ((AtomicBoolean) f.get(null)).set(false);
            else f.setLong(null, 0L);
        }
    }

    static ImageView art(View v, String key) {
        // Finds the first ImageView, depth-first, whose remote-asset tag equals key, and returns
        // null when no view carries it.
        if (v instanceof ImageView && key.equals(v.getTag(R.id.tag_remote_asset_key))) return (ImageView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { ImageView f = art(((ViewGroup) v).getChildAt(i), key); if (f != null) return f; }
        return null;
    }

    /**
     * Discards every queued start so that the next call to next() sees only activities started
     * afterwards.
     */
    static void drain() { while (GameStart.nextStarted() != null) { } }

    /**
     * reply is read right after the call, so this relies on postJsonDirect running the callback
     * before it returns. A refusal surfaces as IllegalStateException.
     */
    static JSONObject post(String url, JSONObject body, String token) throws Exception {
        String[] reply = new String[1];
        BackendHttp.postJsonDirect(url, body.toString(), token, new BackendHttp.Callback() {
            @Override public void ok(String b) { reply[0] = b; }
            @Override public void fail(String m) { throw new IllegalStateException(m); }
        });
        return new JSONObject(reply[0]);
    }

    static Activity launch() throws Exception {
        // LaunchActivity decides where to go; the first activity it starts is returned.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        return next();
    }

    /**
     * The server's record of a player on a world. Tests read keys such as gold, name, kingdom, and
     * res, a long[] of resources.
     */
    static Map<String, Object> held(String email, String server) throws Exception { return GameStart.server().world.debugPlayer(email, server); }

    @Test
    public void newAccountChoosesServerAndTribeThenSeesItsCity() throws Exception {
        // Signed out by the @Before method, so launch must open the login screen.
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        press(login, "تغيير السيرفر");
        Activity servers = next();
        assertTrue(servers instanceof ServerSelectActivity);
        until(servers, "سيرفر الممالك");
        // The second join button in tree order; the login screen then reports S2 as the chosen
        // server.
        all(servers.getWindow().getDecorView(), Button.class, "بدء جديد على السيرفر", new ArrayList<>()).get(1).performClick();
        login = next();
        assertTrue(shown(login), shown(login).contains("السيرفر المختار: S2"));
        press(login, "إنشاء حساب");
        type(login, "اسم الملك", "ملك الرمال");
        type(login, "البريد", "stsand@start.test");
        type(login, "كلمة المرور", "secret123");
        type(login, "تأكيد", "secret123");
        press(login, "إنشاء الحساب وبدء المملكة");
        Activity tribe = next();
        assertTrue(tribe instanceof KingdomSelectActivity);
        press(tribe, "اختيار القبيلة");
        Activity city = next();
        assertTrue(city instanceof ModularCityActivity);
        // The server record is read only after the tribe pick, so kingdom must already hold the
        // chosen tribe.
        Map<String, Object> p = held("stsand@start.test", "s2");
        assertEquals(2, p.get("kingdom"));
        ticksUntil(city, "ملك الرمال • قرية ملك الرمال");
        // The gold text must equal the server's own value, not a local default.
        ticksUntil(city, "الذهب " + p.get("gold"));
        // Resource 0 is shown in thousands with one decimal, in the default locale: 1500 becomes
        // "1.5K".
        assertTrue(shown(city), shown(city).contains(String.format("%.1fK", ((long[]) p.get("res"))[0] / 1000.0)));
    }

    @Test
    public void launchAgainReusesTheSavedSessionAndRoutesToTheArmy() throws Exception {
        // A signed-in session makes launch open MainActivity, which then forwards to the city.
        GameStart.signIn("stagain@start.test");
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        assertTrue(next() instanceof ModularCityActivity);
        assertTrue(ServerSession.hasJoinedServer(main));
        // Clears the earlier starts so that the next call to next() returns what the openArmy
        // extra causes.
        drain();
        Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class).putExtra("openArmy", true)).setup();
        assertTrue(next() instanceof ArmyActivity);
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndStaysOnLogin() throws Exception {
        GameStart.signIn("stwrong@start.test");
        // The account now exists on the server while the app is signed out again.
        ServerSession.clear(RuntimeEnvironment.getApplication());
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "البريد", "stwrong@start.test");
        // A three-character password is refused by the screen's length message before any request
        // is answered.
        type(login, "كلمة المرور", "123");
        press(login, "دخول");
        until(login, "كلمة المرور لا تقل عن 6 أحرف");
        type(login, "كلمة المرور", "not-the-password");
        press(login, "دخول");
        until(login, "البريد الإلكتروني أو كلمة المرور غير صحيحة");
        // After a refusal there is no navigation and no saved auth, and the button is usable
        // again.
        assertNull(GameStart.nextStarted());
        assertFalse(ServerSession.hasAuth(login));
        assertTrue(find(login, Button.class, "دخول").isEnabled());
    }

    @Test
    public void googleSignInIsUnavailableAndTheScreenSaysSo() throws Exception {
        // Under Robolectric, Google sign-in cannot start, so the screen shows its failure text and
        // keeps the button enabled.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        press(login, "المتابعة باستخدام Google");
        until(login, "تعذر فتح حسابات Google");
        assertTrue(find(login, Button.class, "المتابعة باستخدام Google").isEnabled());
        assertNull(GameStart.nextStarted());
    }

    @Test
    public void savedSessionOnTheLoginScreenEntersTheKingdomWithTheServersVillage() throws Exception {
        GameStart.signIn("stresume@start.test");
        // The king joins s1 and fixes kingdom 3 on the server before the login screen opens, so
        // the screen finds a ready session.
        post(BackendConfig.SERVERS_URL, new JSONObject().put("action", "join").put("serverId", "s1"), ServerSession.token());
        post(BackendConfig.WORLD_SYNC_URL, new JSONObject().put("action", "set_tribe_once").put("kingdom", 3).put("tribe", "القبيلة العربية").put("serverId", "s1"), ServerSession.token());
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(shown(login).contains("تم العثور على جلسة محفوظة"));
        // The login screen continues on its own after a short delay; advancing 150 ms lets that
        // delayed post run.
        later(150);
        assertTrue(next(login) instanceof ModularCityActivity);
        SharedPreferences save = login.getSharedPreferences(ServerSession.localSaveKey(), Context.MODE_PRIVATE);
        Map<String, Object> p = held("stresume@start.test", "s1");
        // Local wood must be within 5 of the server value, because the field keeps producing
        // between the save and this read.
        assertEquals(((long[]) p.get("res"))[1], save.getLong("wood", -1), 5);    // the field goes on producing meanwhile
        assertEquals(2, login.getSharedPreferences(ServerSession.setupSaveKey(), Context.MODE_PRIVATE).getInt("kingdom", -1));
    }

    @Test
    public void anInvalidKingNameMustBeReplacedBeforeEntering() throws Exception {
        // Registers with the one-character nickname "x", then stores the session directly,
        // skipping the login screen's own sign-in.
        JSONObject reply = post(BackendConfig.AUTH_REGISTER_URL, new JSONObject().put("email", "stnoname@start.test").put("password", "secret123").put("nickname", "x"), "");
        ServerSession.saveAuth(RuntimeEnvironment.getApplication(), reply);
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The delayed resume check runs and opens the rename dialog, the latest dialog read below.
        later(150);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        EditText name = find(d.getWindow().getDecorView(), EditText.class, "اسم ملك فريد");
        // A one-letter name is refused with a field error and the dialog stays; only the second,
        // longer name goes through.
        name.setText("ب");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(name.getError());
        name.setText("ملك النخيل");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(next() instanceof KingdomSelectActivity);
        // The new name must reach the server's record for s1.
        assertEquals("ملك النخيل", held("stnoname@start.test", "s1").get("name"));
    }

    @Test
    public void serverListSwitchesTheSignedInKingToAnotherWorld() throws Exception {
        GameStart.signIn("stswitch@start.test");
        Activity servers = Robolectric.buildActivity(ServerSelectActivity.class).setup().get();
        until(servers, "متصل بالسيرفر");
        // The second server's button again; the signed-in king enters it directly, without another
        // login.
        all(servers.getWindow().getDecorView(), Button.class, "بدء جديد على السيرفر", new ArrayList<>()).get(1).performClick();
        assertTrue(next() instanceof ModularCityActivity);
        assertEquals("s2", ServerSession.currentServer());
        // The new world's record gets the name the assertion shows, built from the part of the
        // email before the @.
        assertEquals("ملك stswitch", held("stswitch@start.test", "s2").get("name"));
    }

    @Test
    public void aServerAskingForEmailActivationIsEnteredOnceTheLinkIsSent() throws Exception {
        // Makes sure the admin exists, then grants the role on s24 separately, because asAdmin
        // grants it only on MINE.
        asAdmin(BackendConfig.ADMIN_SERVER_URL, new JSONObject().put("action", "get"));
        GameStart.server().world.debugStaff("admin13@start.test", "s24", "super_admin");   // a world of this test's own
        // serverId is already set, so asAdmin leaves s24 in place instead of adding MINE.
        asAdmin(BackendConfig.ADMIN_SERVER_URL, new JSONObject().put("action", "set").put("emailActivationRequired", true).put("serverId", "s24"));
        GameStart.signIn("stmail@start.test");
        ServerSession.set(RuntimeEnvironment.getApplication(), "s24", "season_1");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        later(150);
        // The server list and the login screen both show the email masked after its first letter.
        until(login, "فعّل عضوية السيرفر من البريد • s***@start.test");
        // Lets the login screen's delayed move to the server list fire.
        later(900);
        Activity servers = next(login);
        until(servers, "📧 فعّل عضويتك من البريد • s***@start.test");
        assertTrue(shown(servers).contains("البريد غير صحيح؟ تسجيل عضوية جديدة ببريد صحيح"));
        press(servers, "📧 إرسال / إعادة إرسال رابط التفعيل");
        until(servers, "✅ تم تجهيز رابط التفعيل إلى s***@start.test");
        // After the link is prepared, 1.5 s of looper time lets the screen recheck and show the
        // connected state with no mail prompt.
        later(1500);
        until(servers, "متصل بالسيرفر");
        assertFalse(shown(servers).contains("📧"));
        List<Button> join = all(servers.getWindow().getDecorView(), Button.class, "بدء جديد على السيرفر", new ArrayList<>());
        // The last join button in tree order is pressed.
        join.get(join.size() - 1).performClick();
        Intent city = null;   // the city opens (beside the notifications' permission request)
        // Each round drains every queued start and keeps only the city's intent, so other starts
        // made at the same time do not end the wait.
        for (int n = 0; n < 160 && city == null; n++) { GameStart.settle(50); for (Intent i; (i = GameStart.nextStarted()) != null; ) if (i.getComponent() != null && i.getComponent().getClassName().endsWith(".ModularCityActivity")) city = i; }
        assertNotNull(city);
        assertEquals("s24", ServerSession.currentServer());
    }

    @Test
    public void serverDiagnosticsShowEveryCheckPassing() throws Exception {
        Activity servers = Robolectric.buildActivity(ServerSelectActivity.class).setup().get();
        press(servers, "اختبار السيرفرات");
        Activity test = next();
        assertTrue(test instanceof ServerTestActivity);
        // The diagnostics screen must report all core services working, and no failure text may
        // appear anywhere on it.
        until(test, "جميع الخدمات الأساسية تعمل • عدد السيرفرات: ");
        assertFalse(shown(test).contains("فشل"));
    }

    @Test
    public void termsAndPrivacyOpenTheLegalPages() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        press(login, "الشروط");
        Intent terms = GameStart.nextStarted();
        // Terms and privacy open as ACTION_VIEW intents whose data is exactly the configured URL.
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(BackendConfig.TERMS_URL, terms.getDataString());
        press(login, "الخصوصية");
        assertEquals(BackendConfig.PRIVACY_URL, GameStart.nextStarted().getDataString());
    }

    @Test
    public void serverSettingsNameTheTribes() throws Exception {
        // Set before the king joins, so the settings fetch inside kingOnMine already carries the
        // west tribe's name.
        asAdmin(BackendConfig.ADMIN_SERVER_URL, new JSONObject().put("action", "set").put("tribeWestName", "قبيلة الأطلس"));
        kingOnMine("sttribes@start.test");
        Activity tribe = Robolectric.buildActivity(KingdomSelectActivity.class).setup().get();
        assertTrue(shown(tribe).contains("قبيلة الأطلس"));
    }

    @Test
    public void statisticsOfferTheAdminContactThatTheServerNames() throws Exception {
        // The finally block empties the number again so that later tests on MINE see no contact.
        asAdmin(BackendConfig.ADMIN_SERVER_URL, new JSONObject().put("action", "set").put("statsAdminWhatsAppNumber", "+966 500 000 001"));
        try {
            kingOnMine("stcontact@start.test");
            Activity stats = Robolectric.buildActivity(PlayerStatisticsActivity.class).setup().get();
            assertTrue(find(stats, TextView.class, "راسل أدمن السيرفر").performClick());
            press(stats, "فتح واتساب");
            // The started intent's data must start with a messaging link built from the number's
            // digits only, with the plus sign and spaces removed.
            assertTrue(GameStart.nextStarted().getDataString().startsWith("https://wa.me/966500000001?text="));
        } finally {
            asAdmin(BackendConfig.ADMIN_SERVER_URL, new JSONObject().put("action", "set").put("statsAdminWhatsAppNumber", ""));
        }
    }

    @Test
    public void theServersDefaultStyleReachesThePlayerEachTimeItChanges() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        asAdmin(BackendConfig.ADMIN_SERVER_URL, new JSONObject().put("action", "set").put("defaultUiStyle", WarTheme.STYLE_DESERT));
        try {
            // The king's style follows the server default from the first fetch.
            kingOnMine("ststyle@start.test");
            assertEquals(WarTheme.STYLE_DESERT, WarTheme.current(app));
            asAdmin(BackendConfig.ADMIN_SERVER_URL, new JSONObject().put("action", "set").put("defaultUiStyle", WarTheme.STYLE_BLACK));
            // One more fetch must replace the style applied before, not keep it.
            settingsFetched();
            assertEquals(WarTheme.STYLE_BLACK, WarTheme.current(app));
        } finally {
            // Puts MINE's default back to bronze for later tests.
            asAdmin(BackendConfig.ADMIN_SERVER_URL, new JSONObject().put("action", "set").put("defaultUiStyle", WarTheme.STYLE_BRONZE));
        }
    }

    @Test
    public void overridesFromTheServerRestyleTheShownScreenOnTheNextPulse() throws Exception {
        // A 10 s refresh interval, so the 10.5 s advance below crosses exactly one pulse.
        asAdmin(BackendConfig.ADMIN_SERVER_URL, new JSONObject().put("action", "set").put("remoteConfigRefreshSeconds", 10));
        kingOnMine("stpulse@start.test");
        Activity tribe = Robolectric.buildActivity(KingdomSelectActivity.class).setup().get();
        GameStart.settle(300);
        JSONObject rule = new JSONObject().put("selector", "رجوع").put("text", "عودة إلى البوابة");
        asAdmin(BackendConfig.ADMIN_SERVER_URL, new JSONObject().put("action", "set").put("uiElementOverrides",
                new JSONObject().put("KingdomSelectActivity", new JSONArray().put(rule))));
        // The override does not show before the pulse: the screen changes only on the next
        // periodic refresh.
        assertFalse(shown(tribe).contains("عودة إلى البوابة"));
        later(10_500);
        until(tribe, "عودة إلى البوابة");
    }

    @Test
    public void aChosenLanguageTranslatesTheScreenAndTurnsItLeftToRight() throws Exception {
        kingOnMine("stlang@start.test");
        Activity lang = Robolectric.buildActivity(LanguageSettingsActivity.class).setup().get();
        try {
            // Choosing French must translate new screens and switch their layout to left-to-right.
            press(lang, "Français");
            GameStart.settle(1000);
            Activity tribe = Robolectric.buildActivity(KingdomSelectActivity.class).setup().get();
            GameStart.settle(300);
            assertTrue(shown(tribe), shown(tribe).contains("Choisis ta tribu"));
            assertEquals(View.LAYOUT_DIRECTION_LTR, tribe.getWindow().getDecorView().getLayoutDirection());
        } finally {
            // Clears the chosen locale and sets Arabic again so that later tests read their Arabic
            // texts.
            RemoteLanguage.clearUserLocale(lang);
            RemoteLanguage.updateFromBootstrap(lang, new JSONObject().put("locale", "ar"));
        }
    }

    @Test
    public void purchasesStoppedByTheServerStopTheGoldStore() throws Exception {
        asAdmin(BackendConfig.ADMIN_SERVER_URL, new JSONObject().put("action", "set").put("purchasesEnabled", false));
        try {
            kingOnMine("stshop@start.test");
            Activity store = Robolectric.buildActivity(GoldStoreActivity.class).setup().get();
            until(store, "الشراء متوقف حاليًا على هذا السيرفر");
        } finally {
            asAdmin(BackendConfig.ADMIN_SERVER_URL, new JSONObject().put("action", "set").put("purchasesEnabled", true));
            // Also resets the process-wide purchase switch directly, since it keeps the last
            // applied value in memory across tests.
            ServerConfigManager.applyFromSettings(new JSONObject().put("purchasesEnabled", true));
        }
    }

    @Test
    public void gameScreensGoImmersiveWhileTheLoginScreenKeepsItsBars() throws Exception {
        GameStart.signIn("stbars@start.test");
        Activity game = Robolectric.buildActivity(SoundSettingsActivity.class).setup().get();
        // A game screen sets the hide-navigation bit; the login screen's flags must be exactly
        // LAYOUT_STABLE, with no hiding bits.
        assertTrue((game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, login.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void artNamedByTheServerReplacesTheBundledPicture() throws Exception {
        // The server's picture for this key is expected to decode 2 px wide.
        asAdmin(BackendConfig.ADMIN_SERVER_URL, new JSONObject().put("action", "set").put("assetOverrides", new JSONObject().put("bg_molook_world", BackendConfig.ASSETS_URL + "world-13.png")));
        kingOnMine("stpicture@start.test");
        Activity tribe = Robolectric.buildActivity(KingdomSelectActivity.class).setup().get();
        ImageView bg = art(tribe.getWindow().getDecorView(), "bg_molook_world");
        // Waits up to 5 s for the remote picture to replace the bundled drawable.
        for (int i = 0; i < 100 && !(bg.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth() == 2); i++) GameStart.settle(50);
        assertEquals(2, ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anEndedSeasonTakesTheKingToTheWinnersScreen() throws Exception {
        asAdmin(BackendConfig.ADMIN_SERVER_URL, new JSONObject().put("action", "get"));
        // A world of this test's own, so ending its season leaves MINE and the other worlds
        // running.
        GameStart.server().world.debugStaff("admin13@start.test", "s13end", "super_admin");
        asAdmin(BackendConfig.SEASON_CONTROL_URL, new JSONObject().put("action", "end_now").put("serverId", "s13end"));
        GameStart.signIn("stseason@start.test");
        ServerSession.set(RuntimeEnvironment.getApplication(), "s13end", "season_1");
        // Clears the season gate's throttle so that the next game screen checks again.
        intervalPassed(SeasonEndGate.class, "lastCheck", "checking");
        later(3600);
        Robolectric.buildActivity(SoundSettingsActivity.class).setup();
        // Opening any game screen on the ended world must forward to the winners screen.
        assertTrue(next() instanceof SeasonWinnerActivity);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theAdminsBroadcastMustBeAnsweredAndIsShownOnce() throws Exception {
        kingOnMine("stherald@start.test");
        asAdmin(BackendConfig.ADMIN_COMMUNICATIONS_URL, new JSONObject().put("action", "broadcast_create").put("title", "نداء الملك")
                .put("body", "اجتمعوا عند القلعة").put("continueText", "سمعًا وطاعة").put("serverIds", new JSONArray().put(MINE)).put("hours", 1));
        // The king's poll returns the broadcast's id, which the finally block uses to stop it so
        // that later tests on MINE do not get it.
        String id = post(BackendConfig.GAME_BROADCAST_URL, new JSONObject().put("action", "poll").put("serverId", MINE), ServerSession.token()).getJSONObject("broadcast").getString("id");
        try {
            // Clears the poll throttle so that the new screen polls at once.
            intervalPassed(MandatoryBroadcastManager.class, "lastPoll");
            Field shown = MandatoryBroadcastManager.class.getDeclaredField("shown");
            shown.setAccessible(true);
            // The manager keeps its current dialog in a static weak reference; one left from an
            // earlier test is dismissed so that a new one can show.
            AlertDialog earlier = ((WeakReference<AlertDialog>) shown.get(null)).get();
            if (earlier != null) earlier.dismiss();
            Robolectric.buildActivity(SoundSettingsActivity.class).setup();
            AlertDialog d = null;
            // Up to 5 s for the broadcast dialog to appear.
            for (int i = 0; i < 100 && (d = ShadowAlertDialog.getLatestAlertDialog()) == null; i++) GameStart.settle(50);
            assertNotNull(d);
            assertTrue(d.isShowing());
            View box = d.getWindow().getDecorView();
            assertTrue(GameStart.texts(box, new ArrayList<>()).contains("اجتمعوا عند القلعة"));
            assertTrue(find(box, Button.class, "سمعًا وطاعة").performClick());
            GameStart.settle(500);
            assertFalse(d.isShowing());
            // After the continue press the server has no broadcast left for this king, so it is
            // shown only once.
            assertFalse(post(BackendConfig.GAME_BROADCAST_URL, new JSONObject().put("action", "poll").put("serverId", MINE), ServerSession.token()).has("broadcast"));
        } finally {
            asAdmin(BackendConfig.ADMIN_COMMUNICATIONS_URL, new JSONObject().put("action", "broadcast_stop").put("broadcastId", id));
        }
    }

    @Test
    public void theWakeAlarmPollsTheServerAndShowsItsNotifications() throws Exception {
        GameStart.signIn("stbell@start.test");
        // With the poller stopped, only the wake alarm can deliver the test notification that the
        // push_test request asks for.
        VpsNotificationPoller.stop();
        post(BackendConfig.ENGAGEMENT_URL, new JSONObject().put("action", "push_test"), ServerSession.token());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's PendingIntent and its saved intent, which must target the
        // wake receiver.
        PendingIntent wake = shadowOf(alarms).peekNextScheduledAlarm().operation;
        Intent fired = shadowOf(wake).getSavedIntent();
        assertEquals(VpsNotificationWakeReceiver.class.getName(), fired.getComponent().getClassName());
        // Fires the alarm by hand; the receiver then polls the server and posts the notification.
        RuntimeEnvironment.getApplication().sendBroadcast(fired);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) GameStart.settle(50);
        assertEquals("تجربة الإشعارات", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void theShownCityFollowsTheServerAfterAResumeAndAPush() throws Exception {
        kingOnMine("stlive@start.test");
        ActivityController<ModularCityActivity> c = Robolectric.buildActivity(ModularCityActivity.class).setup();
        Activity city = c.get();
        long gold = (Long) held("stlive@start.test", MINE).get("gold");
        ticksUntil(city, "الذهب " + gold);
        asAdmin(BackendConfig.ADMIN_GOLD_URL, new JSONObject().put("action", "adjust").put("targetUid", ServerSession.uid()).put("delta", 50));
        intervalPassed(TimedUpgradePopup.class, "lastSnapshotSuccess");
        // Clears the catch-up and refresh stamps so that the pause and resume below triggers an
        // immediate refresh.
        intervalPassed(MolookLiveSync.class, "lastResumeCatchupAt", "lastRefreshAt");
        c.pause().resume();
        ticksUntil(city, "الذهب " + (gold + 50));
        asAdmin(BackendConfig.ADMIN_GOLD_URL, new JSONObject().put("action", "adjust").put("targetUid", ServerSession.uid()).put("delta", 25));
        intervalPassed(TimedUpgradePopup.class, "lastSnapshotSuccess");
        // Only the refresh stamp is cleared here; the push itself, not a resume, must pull the new
        // gold.
        intervalPassed(MolookLiveSync.class, "lastRefreshAt");
        MolookLiveSync.onServerPush(new JSONObject().put("route", "city"));
        ticksUntil(city, "الذهب " + (gold + 75));
    }

    @Test
    public void rankingNamesCarryTheirBannerSymbols() throws Exception {
        kingOnMine("stbanner@start.test");
        // The banner symbol set on the server must lead the king's name in the ranking, with two
        // spaces between them.
        post(BackendConfig.ENGAGEMENT_URL, new JSONObject().put("action", "cosmetics_set").put("symbol", "🦅").put("color", "#D4AF37").put("serverId", MINE), ServerSession.token());
        Activity stats = Robolectric.buildActivity(PlayerStatisticsActivity.class).setup().get();
        ticksUntil(stats, "🦅  ملك stbanner");
    }

    @Test
    public void theGamesClockIsTheServersAndRunsOnTheMonotonicClock() throws Exception {
        GameStart.signIn("stclock@start.test");
        Field clock = TrustedClock.class.getDeclaredField("instance");
        clock.setAccessible(true);
        // Dropping the clock singleton forces a new server-time sync instead of reusing an earlier
        // test's offset.
        clock.set(null, null);
        intervalPassed(GameTime.class, "lastSyncAttemptElapsed", "SYNCING");
        try {
            GameTime.ensureFresh(RuntimeEnvironment.getApplication());
            // Waits up to 5 s for the sync to give a non-zero time.
            for (int i = 0; i < 100 && TrustedClock.get(RuntimeEnvironment.getApplication()).now() == 0; i++) GameStart.settle(50);
            long server = post(BackendConfig.GAME_STATE_URL, new JSONObject().put("action", "server_time"), ServerSession.token()).getLong("serverMillis");
            // Game time must match the server's time within 2 s.
            assertEquals(server, GameTime.now(RuntimeEnvironment.getApplication()), 2000);
            ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
            // Advancing only the system clock by 10 minutes must move game time by 600,000 ms,
            // because it follows elapsed time rather than the wall clock.
            assertEquals(server + 600_000, GameTime.now(RuntimeEnvironment.getApplication()), 2000);
        } finally {
            clock.set(null, null); // the next test's monotonic clock starts again near zero
        }
    }
}
