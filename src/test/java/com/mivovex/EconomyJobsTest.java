package com.mivovex;

import static com.mivovex.GameStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The economy jobs (gold store, market, transfers, notifications, settings, account, assistant), each run from the game against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class EconomyJobsTest {
    static final String SERVER = "s1";

    @After public void stopPoller() throws Exception { VpsNotificationPoller.stop(); freshProcess(); }

    /** Each test is a fresh app process: the consent and ad caches kept in statics start empty, as the prefs do. */
    @Before public void freshProcess() throws Exception {
        for (String f : new String[]{"info", "pending", "completed", "lastAttempt"}) reset(AdConsentManager.class, f);
        for (String f : new String[]{"cached", "loadedAt", "loading", "initialized", "lastFailureAt"}) reset(RewardedAdPreloader.class, f);
        reset(PushNotifications.class, "lastTokenRefreshAt");
        reset(PushNotifications.class, "permissionRequestInFlight");
    }

    static void reset(Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, f.getType() == boolean.class ? (Object) false : f.getType() == long.class ? (Object) 0L : null);
    }

    /** Lets the game's delayed work (reloads after a trade) come due, then settles. */
    static void later(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        settle(600);
    }

    static String shown(View v) { return String.join("\n", texts(v, new ArrayList<>())); }
    static String shown(Activity a) { return shown(a.getWindow().getDecorView()); }

    /** The last visible view of this type whose text (or an EditText's hint) contains s. */
    static <T extends View> T find(View v, Class<T> type, String s) {
        if (v.getVisibility() != View.VISIBLE) return null;
        T hit = null;
        if (type.isInstance(v) && v instanceof TextView) {
            TextView t = (TextView) v;
            if ((t instanceof EditText ? String.valueOf(t.getHint()) : t.getText().toString()).contains(s)) hit = type.cast(v);
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { T h = find(((ViewGroup) v).getChildAt(i), type, s); if (h != null) hit = h; }
        return hit;
    }

    /** Clicks the text's view, or the nearest parent that listens for clicks. */
    static void press(View root, String text) throws Exception {
        View v = find(root, TextView.class, text);
        assertNotNull("no " + text + " in\n" + shown(root), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        assertTrue(v.performClick());
        settle(600);
    }
    static void press(Activity a, String text) throws Exception { press(a.getWindow().getDecorView(), text); }
    static void type(Activity a, String hint, String value) { find(a.getWindow().getDecorView(), EditText.class, hint).setText(value); }

    /** Settles until the view shows the text (network threads may be slow on a busy machine). */
    static void await(View root, String text) throws Exception {
        for (int i = 0; i < 40 && !shown(root).contains(text); i++) settle(200);
        assertTrue(shown(root), shown(root).contains(text));
    }
    static void until(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) settle(200);
        assertTrue(done.getAsBoolean());
    }
    static void await(Activity a, String text) throws Exception { await(a.getWindow().getDecorView(), text); }

    /** Presses a button of the dialog on top. */
    static void answer(String button) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        press(d.getWindow().getDecorView(), button);
    }

    static Map<String, Object> held(String email) { return server.world.debugPlayer(email, SERVER); }
    static long[] res(String email) { return (long[]) held(email).get("res"); }

    /** The game from its start with this account signed in, up to the city. */
    static Activity city(String email) throws Exception {
        server();
        if (!email.equals(ServerSession.email(RuntimeEnvironment.getApplication()))) signIn(email);
        Activity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        settle(300);
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            a = open(next);
            if (a instanceof ModularCityActivity) return a;
        }
        fail("no city after the start: " + a);
        return null;
    }

    /** A signed-in player on the server, without running the start (pages the settings hub opens). */
    static void player(String email) throws Exception {
        server();
        signIn(email);
        server.world.debugStaff(email, SERVER, "player");
    }

    static Activity next(Class<?> expected) throws Exception {
        Intent i = nextStarted();
        assertNotNull("nothing started", i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return open(i);
    }

    /** The HUD's gold chip opens the store; billing is unavailable here, so no pack can be bought and no gold is added; no ad is filled. */
    @Test
    public void goldStoreFromTheHudShowsBillingUnavailableAndGrantsNoGold() throws Exception {
        Activity c = city("store@eco.test");
        press(c, "الذهب");
        Activity store = next(GoldStoreActivity.class);
        assertTrue(shown(store), shown(store).contains("متجر Google Play غير متاح الآن"));
        press(store, "$");
        assertTrue(shown(store), shown(store).contains("المتجر غير متصل"));
        press(store, "شاهد إعلانًا");
        assertTrue(shown(store), shown(store).contains("لا يوجد إعلان متاح الآن"));
        String[] refused = new String[1];
        new GoldPurchaseVerifier().submit("gold_pack_1", "forged-token", new GoldPurchaseVerifier.Callback() {
            @Override public void ok(String m) { refused[0] = "ok"; }
            @Override public void fail(String m) { refused[0] = m; }
        });
        for (int i = 0; i < 30 && refused[0] == null; i++) settle(100);
        assertNotEquals("ok", refused[0]);
        assertEquals(100L, held("store@eco.test").get("gold"));
    }

    /** Store → transfer: finds the player, refuses more than the purchased gold, then sends purchased gold (set paid by the test). */
    @Test
    public void purchasedGoldIsTransferredToAnotherPlayer() throws Exception {
        signIn("receiver@eco.test");
        server().world.debugStaff("receiver@eco.test", SERVER, "player");
        Activity c = city("giver@eco.test");
        press(c, "الذهب");
        Activity store = next(GoldStoreActivity.class);
        press(store, "تحويل الذهب المشترى");
        Activity t = next(GoldTransferActivity.class);
        type(t, "اسم اللاعب", "receiver");
        press(t, "بحث");
        press(t, "ملك receiver");
        type(t, "كم ذهب", "30");
        press(t, "تحويل الذهب");
        assertTrue(shown(t), shown(t).contains("رصيد الذهب المشترى غير كافٍ"));
        paid("giver@eco.test", 40);
        t.finish();
        t = open(new Intent(store, GoldTransferActivity.class));
        type(t, "اسم اللاعب", "receiver");
        press(t, "بحث");
        press(t, "ملك receiver");
        type(t, "كم ذهب", "30");
        press(t, "تحويل الذهب");
        answer("تحويل");
        await(t, "تم تحويل 30 ذهب");
        assertEquals(130L, held("receiver@eco.test").get("gold"));
        assertEquals(110L, held("giver@eco.test").get("gold"));
    }

    /** Test code only: marks gold of this player as bought and paid, on the stand-in's own state. */
    static void paid(String email, long gold) throws Exception {
        Object p = stored(email);
        for (String k : new String[]{"gold", "purchasedGold"}) { java.lang.reflect.Field g = p.getClass().getDeclaredField(k); g.setAccessible(true); g.setLong(p, g.getLong(p) + gold); }
    }

    /** Test code only: the player's village holds 5000 of each and its fields stand at level 0, so its stock keeps still while the test counts it. */
    @SuppressWarnings("unchecked")
    static void still(String email) throws Exception {
        Object p = stored(email);
        java.lang.reflect.Field res = p.getClass().getDeclaredField("res"), levels = p.getClass().getDeclaredField("levels");
        res.setAccessible(true); levels.setAccessible(true);
        java.util.Arrays.fill((long[]) res.get(p), 5000);
        for (String k : new String[]{"wheatLevel", "woodLevel", "stoneLevel", "ironLevel"}) ((Map<String, Integer>) levels.get(p)).put(k, 0);
    }

    /** The stand-in's player of this account on this part's server. */
    static Object stored(String email) throws Exception {
        java.lang.reflect.Field f = server.world.getClass().getDeclaredField("players");
        f.setAccessible(true);
        for (Object p : ((Map<?, ?>) f.get(server.world)).values()) {
            java.lang.reflect.Field acc = p.getClass().getDeclaredField("acc"), server = p.getClass().getDeclaredField("server"); acc.setAccessible(true); server.setAccessible(true);
            java.lang.reflect.Field mail = acc.getType().getDeclaredField("email"); mail.setAccessible(true);
            if (email.equals(mail.get(acc.get(p))) && SERVER.equals(server.get(p))) return p;
        }
        throw new AssertionError("no player " + email);
    }

    /** The HUD's market buys the server's rate of each resource per gold, as the assistant says; an empty amount and too much gold show their messages. */
    @Test
    public void marketBuysResourcesWithGold() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);   // no permission screen comes between
        Activity c = city("buyer@eco.test");
        still("buyer@eco.test");
        press(c, "السوق");
        Activity m = next(MarketActivity.class);
        assertTrue(shown(m), shown(m).contains("كل 1 ذهب = 50 من كل مورد"));
        press(m, "شراء");
        assertTrue(shown(m), shown(m).contains("اكتب كمية ذهب صحيحة"));
        type(m, "كم ذهب", "10");
        press(m, "شراء");
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("تحصل على 500 من كل مورد"));
        answer("شراء");
        until(() -> (Long) held("buyer@eco.test").get("gold") == 90L);
        assertEquals(90L, held("buyer@eco.test").get("gold"));
        assertArrayEquals(new long[]{5500, 5500, 5500, 5500}, res("buyer@eco.test"));
        await(m, "تم شراء 500 من كل مورد مقابل 10 ذهب");
        later(400);
        await(m, "الخشب\n5500");
        type(m, "كم ذهب", "500");
        press(m, "شراء");
        answer("شراء");
        await(m, RoyalDialog.friendlyProblem("INSUFFICIENT_GOLD"));
        java.lang.reflect.Field stock = stored("buyer@eco.test").getClass().getDeclaredField("res");
        stock.setAccessible(true);
        ((long[]) stock.get(stored("buyer@eco.test")))[2] = 99_800;          // stone 200 short of the storehouse: 10 gold would pass it
        type(m, "كم ذهب", "10");
        press(m, "شراء");
        answer("شراء");
        await(m, RoyalDialog.friendlyProblem("STORAGE_LIMIT"));
        assertEquals(90L, held("buyer@eco.test").get("gold"));
        press(c, "الإعدادات");
        press(next(SoundSettingsActivity.class), "مراسلة الدعم");
        Activity g = next(GameAssistantActivity.class);
        press(g, "أسعار السوق");
        await(g, "كل 1 ذهب يضيف 50 قمح + 50 خشب + 50 حجر + 50 حديد");
    }

    /** Offers: the wallet's iron lists the others' offers, which a state reload keeps; a trader's offer that the server starts with is bought for gold, the player's own is cancelled and its resources return. */
    @Test
    public void marketOffersAreBoughtAndCancelled() throws Exception {
        Activity c = city("trader@eco.test");
        still("trader@eco.test");
        String mine = server.world.debugOffer("trader@eco.test", SERVER, "stone", 300, 9);
        assertFalse(mine.isEmpty());
        press(c, "السوق");
        Activity m = next(MarketActivity.class);
        press(m, "الحديد");                                    // the wallet's iron opens the other players' iron offers
        await(m, "الحديد 800 • 20 ذهب");
        Object before = ((MarketActivity) m).state;
        MolookLiveSync.refreshUiNow(m);                        // the live sync's catch-up reloads the state: the list stays
        until(() -> ((MarketActivity) m).state != before);
        await(m, "الحديد 800 • 20 ذهب");
        press(m, "الحديد 800 • 20 ذهب");
        answer("شراء");
        until(() -> (Long) held("trader@eco.test").get("gold") == 80L);
        assertEquals(80L, held("trader@eco.test").get("gold"));
        assertEquals(120L, held("trader2-s1@stand-in.local").get("gold"));
        assertEquals(5800L, res("trader@eco.test")[3]);
        later(400);
        await(m, "لا توجد عروض على الحديد الآن");            // the list, asked for again, no longer has the bought offer
        ViewGroup rows = (ViewGroup) find(m.getWindow().getDecorView(), TextView.class, "الحجر").getParent();
        press(rows, "عروضي");
        press(m, "الحجر 300 • 9 ذهب");
        answer("إلغاء العرض");
        until(() -> res("trader@eco.test")[2] == 5000L);
        assertEquals(5000L, res("trader@eco.test")[2]);
    }

    /** From another player's profile, "تعزيز موارد": the max button fills what both villages allow, the transfer moves the resources; too much shows its problem. */
    @Test
    public void resourcesAreSentToAnotherPlayersVillage() throws Exception {
        signIn("ally@eco.test");
        server().world.debugStaff("ally@eco.test", SERVER, "player");
        still("ally@eco.test");
        String allyUid = ServerSession.uid(RuntimeEnvironment.getApplication());
        Activity c = city("sender@eco.test");
        still("sender@eco.test");
        PlayerProfileActivity.open(c, allyUid);
        Activity profile = next(PlayerProfileActivity.class);
        press(profile, "تعزيز موارد");
        Activity t = next(ResourceTransferActivity.class);
        EditText[] in = inputs(t);
        in[0].setText("6000");
        press(t, "إرسال");
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("أكبر من المتاح في قريتك"));
        in[0].setText("");
        in[1].setText("1200");
        press(t, "إرسال");
        answer("إرسال");
        until(() -> res("sender@eco.test")[1] == 3800L);
        assertEquals(3800L, res("sender@eco.test")[1]);
        assertEquals(6200L, res("ally@eco.test")[1]);
    }

    static EditText[] inputs(Activity a) {
        ArrayList<EditText> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out.toArray(new EditText[0]);
    }
    static void collect(View v, ArrayList<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The HUD's settings open the hub, and each of its rows its page. */
    @Test
    public void settingsHubOpensEachPage() throws Exception {
        Activity c = city("hub@eco.test");
        press(c, "الإعدادات");
        Activity hub = next(SoundSettingsActivity.class);
        String[][] rows = {{"مراسلة الدعم", "GameAssistantActivity"}, {"اللغة", "LanguageSettingsActivity"}, {"أصوات اللعبة", "GameSoundSettingsActivity"},
                {"شكل اللعبة", "AppearanceSettingsActivity"}, {"إعدادات الإشعارات", "NotificationSettingsActivity"}, {"راية المملكة", "KingdomBannerSettingsActivity"},
                {"الخصوصية والبيانات", "PrivacySettingsActivity"}, {"الحساب والصورة", "AccountSettingsActivity"}};
        for (String[] r : rows) {
            press(hub, r[0]);
            assertEquals(r[0], "com.mivovex." + r[1], nextStarted().getComponent().getClassName());
        }
    }

    /** Notification switches are saved one key at a time; the closed-app test asks the server for a push. */
    @Test
    public void notificationSettingsAreSavedAndTheClosedAppTestIsScheduled() throws Exception {
        player("notify@eco.test");
        Activity n = open(new Intent(RuntimeEnvironment.getApplication(), NotificationSettingsActivity.class));
        android.widget.Switch reports = find(n.getWindow().getDecorView(), android.widget.Switch.class, "تقارير المعارك");
        assertTrue(reports.isChecked());
        reports.performClick();
        settle(1500);
        n.finish();
        n = open(new Intent(RuntimeEnvironment.getApplication(), NotificationSettingsActivity.class));
        settle(2500);
        assertFalse(find(n.getWindow().getDecorView(), android.widget.Switch.class, "تقارير المعارك").isChecked());
        press(n, "اختبار إشعار واللعبة مغلقة");
        android.widget.Button test = find(n.getWindow().getDecorView(), android.widget.Button.class, "اختبار إشعار واللعبة مغلقة");
        assertFalse(test.isEnabled());
        later(2000);
        // The page's live refresh may rewrite the status line; the button comes back only once the server scheduled the push.
        for (int i = 0; i < 40 && !test.isEnabled(); i++) settle(200);
        assertTrue(test.isEnabled());
    }

    /** The banner's symbol and colour are saved on the server and shown back. */
    @Test
    public void kingdomBannerIsChanged() throws Exception {
        player("banner@eco.test");
        Activity b = open(new Intent(RuntimeEnvironment.getApplication(), KingdomBannerSettingsActivity.class));
        press(b, "🦅");
        press(b, "أزرق");
        assertTrue(shown(b), shown(b).contains("رايتك الحالية: 🦅   #1976D2"));
    }

    /** Game sounds: the master switch and a channel switch are kept; the test button plays through SoundManager. */
    @Test
    public void gameSoundsAreSwitched() throws Exception {
        player("sound@eco.test");
        Activity g = open(new Intent(RuntimeEnvironment.getApplication(), GameSoundSettingsActivity.class));
        find(g.getWindow().getDecorView(), android.widget.Switch.class, "تشغيل جميع أصوات اللعبة").performClick();
        press(g, "تجربة الأصوات");
        assertFalse(SoundManager.get(g).master());
        find(g.getWindow().getDecorView(), android.widget.Switch.class, "تشغيل جميع أصوات اللعبة").performClick();
        assertTrue(SoundManager.get(g).master());
    }

    /** Language: a picked locale is kept and applied after the server config reloads; "auto" returns to the device's. */
    @Test
    public void languageIsChosen() throws Exception {
        player("lang@eco.test");
        Activity l = open(new Intent(RuntimeEnvironment.getApplication(), LanguageSettingsActivity.class));
        press(l, "(en)");
        settle(800);
        assertEquals("en", RemoteLanguage.requestedLocale(l));
        press(l, "تلقائي");
        settle(800);
        assertFalse(l.getSharedPreferences("remote_language", 0).contains("user_locale"));
        press(l, "(ar)");
        settle(800);
        assertEquals("ar", RemoteLanguage.locale(l));
    }

    /** Privacy: the legal pages open in the browser at the server's address, the ad options re-ask consent, and the account page opens. */
    @Test
    public void privacyPageOpensLegalPagesAdOptionsAndAccount() throws Exception {
        player("privacy@eco.test");
        Activity p = open(new Intent(RuntimeEnvironment.getApplication(), PrivacySettingsActivity.class));
        press(p, "سياسة الخصوصية");
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(BackendConfig.PRIVACY_URL, web.getDataString());
        press(p, "خيارات خصوصية الإعلانات");
        assertEquals("جاري تحديث خيارات الخصوصية", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(AdConsentManager.canRequestAds(p));
        press(p, "إدارة الحساب");
        next(AccountSettingsActivity.class);
    }

    /** Appearance: the picked style becomes the game's. */
    @Test
    public void appearanceStyleIsPicked() throws Exception {
        player("style@eco.test");
        boolean[] done = {false};
        ServerUiConfig.refresh(RuntimeEnvironment.getApplication(), () -> done[0] = true);   // the server's styles, as at start
        for (int i = 0; i < 160 && !done[0]; i++) settle(50);
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), AppearanceSettingsActivity.class));
        assertTrue(shown(a), shown(a).contains("✓ إمبراطورية البرونز\nالفولاذ الأسود الملكي\nحرب رمال الصحراء\nالعودة"));
        press(a, "حرب رمال الصحراء");
        assertEquals("desert_sand_war", WarTheme.current(a));
    }

    /** Account: a wrong name shows its rule, a good one is saved; the avatar is uploaded and deleted; a wrong delete phrase keeps the account; sign-out returns to the start. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void accountNameAvatarAndSignOut() throws Exception {
        player("account@eco.test");
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), AccountSettingsActivity.class));
        assertTrue(shown(a), shown(a).contains("البريد: account@eco.test"));
        type(a, "الاسم الجديد", "م");
        press(a, "حفظ الاسم");
        answer("حفظ");
        assertTrue(shown(a), shown(a).contains(PlayerNameRules.error("م")));
        type(a, "الاسم الجديد", "ملك الجبال");
        press(a, "حفظ الاسم");
        answer("حفظ");
        until(() -> "ملك الجبال".equals(held("account@eco.test").get("name")));

        java.io.File png = java.io.File.createTempFile("avatar", ".png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xffd4af37);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(png)) { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
        press(a, "تغيير الصورة");
        Intent chooser = nextStarted();
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        await(a, "تم تحديث صورتك");
        press(a, "حذف الصورة");
        answer("حذف");
        await(a, "تم حذف الصورة");

        press(a, "حذف الحساب نهائيًا");
        Dialog d = ShadowDialog.getLatestDialog();
        find(d.getWindow().getDecorView(), EditText.class, AccountSettingsActivity.DELETE_PHRASE).setText("احذف");
        ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(d.isShowing());
        d.dismiss();
        press(a, "تسجيل الخروج");
        answer("خروج");
        settle(800);
        assertFalse(ServerSession.hasAuth(a));
        assertEquals(LaunchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The assistant answers a free question from the support endpoint, and a resource question from the live village. */
    @Test
    public void assistantAnswersFromTheServer() throws Exception {
        Activity c = city("helper@eco.test");
        still("helper@eco.test");
        press(c, "الإعدادات");
        Activity hub = next(SoundSettingsActivity.class);
        press(hub, "مراسلة الدعم");
        Activity g = next(GameAssistantActivity.class);
        type(g, "اكتب سؤالك", "كيف حالي؟");
        press(g, "إرسال");
        await(g, "ذهب 100، قمح 5000");
        press(g, "مواردي");
        await(g, "الخشب: 5000");
    }

    /** A new account's tutorial points at the farm first; skipping ends it. */
    @Test
    public void newPlayerTutorialShowsItsFirstStep() throws Exception {
        server();
        signIn("novice@eco.test");
        PlayerEngagementManager.markNewAccount(RuntimeEnvironment.getApplication());
        Activity c = city("novice@eco.test");
        later(600);
        assertTrue(shown(c), shown(c).contains("اضغط على أيقونة المزرعة"));
        press(c, "تخطي الشرح");
        assertFalse(shown(c), shown(c).contains("اضغط على أيقونة المزرعة"));
    }

    /**
     * Push: the city asks for the notification permission; a token handed over by the push service is registered with the server
     * (the stand-in Firebase issues none, so the test hands one over); a notification arrives by the background poll and one by push, and tapping one opens its page.
     */
    @Test
    public void notificationFromThePollIsShownAndRoutedWhenTapped() throws Exception {
        Activity c = city("poll@eco.test");
        later(1300);
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS, shadowOf(c).getLastRequestedPermission().requestedPermissions[0]);
        FirebaseMolookMessagingService fcm = Robolectric.setupService(FirebaseMolookMessagingService.class);
        fcm.onNewToken("push-token-0123456789abcdefghijklmnop");
        android.content.SharedPreferences push = c.getSharedPreferences("notification_permission_fcm_v2", 0);
        for (int i = 0; i < 30 && push.getString("fcm_registered_token", "").isEmpty(); i++) settle(200);
        assertEquals("push-token-0123456789abcdefghijklmnop", push.getString("fcm_registered_token", ""));
        Activity n = open(new Intent(c, NotificationSettingsActivity.class));
        settle(2500);
        press(n, "اختبار إشعار واللعبة مغلقة");
        later(2000);
        android.widget.Button test = find(n.getWindow().getDecorView(), android.widget.Button.class, "اختبار إشعار واللعبة مغلقة");
        for (int i = 0; i < 40 && !test.isEnabled(); i++) settle(200);
        VpsNotificationPoller.pollOnce(c);
        android.app.NotificationManager nm = (android.app.NotificationManager) c.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification scheduled = posted(nm, "تجربة الإشعارات");
        Intent tap = shadowOf(scheduled.contentIntent).getSavedIntent();
        assertEquals(NotificationRouterActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(NotificationRouterActivity.class, new Intent(tap).putExtra("route", "tasks").putExtra("reportId", 77L)).setup();
        Intent routed = nextStarted();
        assertEquals(MarketActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals("77", routed.getStringExtra("reportId"));
        android.os.Bundle message = new android.os.Bundle();
        message.putString("gcm.n.title", "رسالة جديدة");
        message.putString("gcm.n.body", "وصلتك رسالة من حليفك");
        message.putString("route", "messages");
        fcm.onMessageReceived(new com.google.firebase.messaging.RemoteMessage(message));
        posted(nm, "رسالة جديدة");
    }

    /** The posted notification with this title, once it has had time to come. */
    static android.app.Notification posted(android.app.NotificationManager nm, String title) throws Exception {
        for (int i = 0; i < 40; i++) {
            for (android.app.Notification n : shadowOf(nm).getAllNotifications()) if (title.equals(n.extras.getString(android.app.Notification.EXTRA_TITLE))) return n;
            settle(100);
        }
        fail("no notification " + title + " among " + shadowOf(nm).getAllNotifications().size());
        return null;
    }

    /** The incoming-attack countdown notification is cleared when the threat ends. */
    @Test
    public void incomingAttackNotificationIsClearedWhenTheThreatEnds() throws Exception {
        player("threat@eco.test");
        android.content.Context app = RuntimeEnvironment.getApplication();
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        MolookMessagingService.showIncomingAttack(app, new org.json.JSONObject().put("attackerName", "ملك الشمال").put("movementId", "m1"), 90, 1);
        assertEquals(1, shadowOf(nm).size());
        MolookMessagingService.clearIncomingAttack(app);
        assertEquals(0, shadowOf(nm).size());
    }
}
