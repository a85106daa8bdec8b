package com.mivovex;

import static com.mivovex.GameStart.nextStarted;
import static com.mivovex.GameStart.server;
import static com.mivovex.GameStart.settle;
import static com.mivovex.GameStart.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The admin screens' jobs, from the city's admin entry on, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest {
    /** The server the admin tests manage, so their changes stay off the servers other tests play on. */
    static final String SERVER = "adm";

    /** Signs in a new account with the given role on the admin test server. */
    static String account(String name, String role, String... permissions) throws Exception {
        String email = name + "-" + System.nanoTime() + "@admin.test";
        signIn(email);
        server().world.debugStaff(email, SERVER, role, permissions);
        ServerSession.set(RuntimeEnvironment.getApplication(), SERVER, "season_1");
        return email;
    }

    static Activity screen(Class<? extends Activity> c) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** Builds and resumes the activity an intent names, without waiting. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        assertNotNull(intent);
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(c, intent).setup().get();
        settle(50);
        return a;
    }

    /** The next activity the game started, skipping those of other names. */
    static Intent started(Class<?> c) {
        Intent next = nextStarted();
        while (next != null && !next.getComponent().getClassName().equals(c.getName())) next = nextStarted();
        assertNotNull("not started: " + c.getSimpleName(), next);
        return next;
    }

    static String shown(View root) { return String.join("\n", GameStart.texts(root, new ArrayList<>())); }

    static String shown(Activity a) { return shown(a.getWindow().getDecorView()); }

    /** Runs the screen until it shows the text (the network answers on other threads), and returns all it shows. */
    static String await(Activity a, String text) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!shown(a).contains(text) && System.currentTimeMillis() < end) settle(20);
        String s = shown(a);
        assertTrue("expected [" + text + "] in:\n" + s, s.contains(text));
        return s;
    }

    static void awaitFinishing(Activity a) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!a.isFinishing() && System.currentTimeMillis() < end) settle(20);
        assertTrue(a.isFinishing());
    }

    static TextView find(View v, String text, boolean exact) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && !(v instanceof EditText)) {
            String t = ((TextView) v).getText().toString();
            if (exact ? t.equals(text) : t.contains(text)) return (TextView) v;
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text, exact);
            if (t != null) return t;
        }
        return null;
    }

    static TextView find(View v, String text) { return find(v, text, false); }

    /** Presses the view showing this text (or the clickable view holding it). */
    static void press(View root, String text, boolean exact) throws Exception {
        View v = find(root, text, exact);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle(20);
    }

    static void press(View root, String text) throws Exception { press(root, text, false); }

    static void press(Activity a, String text) throws Exception { press(a.getWindow().getDecorView(), text); }

    /** Presses a button of the dialog on top. */
    static void pressDialog(String text) throws Exception {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int b : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (d.getButton(b) != null && text.contentEquals(d.getButton(b).getText())) { d.getButton(b).performClick(); settle(20); return; }
        }
        press(d.getWindow().getDecorView(), text, true);
    }

    static EditText field(View v, String hint) {
        if (v instanceof EditText && String.valueOf(((EditText) v).getHint()).contains(hint)) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText t = field(((ViewGroup) v).getChildAt(i), hint);
            if (t != null) return t;
        }
        return null;
    }

    static void type(Activity a, String hint, String text) {
        EditText e = field(a.getWindow().getDecorView(), hint);
        assertNotNull("no field " + hint, e);
        e.setText(text);
    }

    static long gold(String email) throws Exception { return (Long) server().world.debugPlayer(email, SERVER).get("gold"); }

    // ---------------------------------------------------------------- entry, panel, role check

    /** Opens an admin screen from the panel's button, as the admin does. */
    static Activity fromPanel(String button, Class<? extends Activity> c) throws Exception {
        Activity panel = screen(AdminPanelActivity.class);
        await(panel, button);
        press(panel, button);
        return open(started(c));
    }

    /** Starts the game as Android does and follows the screens it opens until the city. */
    static Activity startToCity() throws Exception {
        Activity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        settle(300);
        for (int n = 0; n < 8 && !(a instanceof ModularCityActivity); n++) {
            Intent next = nextStarted();
            for (long end = System.currentTimeMillis() + 5_000; next == null && System.currentTimeMillis() < end; next = nextStarted()) settle(20);
            assertNotNull("the start stopped at " + a.getClass().getSimpleName() + ":\n" + shown(a), next);
            a = open(next);
        }
        assertTrue(a instanceof ModularCityActivity);
        return a;
    }

    @Test
    public void cityShowsTheAdminEntryToSuperAdminOnlyAndItOpensThePanel() throws Exception {
        account("plain", "player");
        Activity city = startToCity();
        settle(1000);
        assertFalse(shown(city).contains("الإدارة"));

        account("boss", "super_admin");
        city = startToCity();
        await(city, "الإدارة");
        press(city, "الإدارة");
        Activity panel = open(started(AdminPanelActivity.class));
        String s = await(panel, "السيرفر الحالي: " + SERVER);
        assertTrue(s.contains("إدارة المشرفين والصلاحيات") && s.contains("إدارة ذهب اللاعبين") && s.contains("إعدادات PvP والحماية"));
        long end = System.currentTimeMillis() + 10_000;
        while (!panel.getTitle().toString().contains("super_admin") && System.currentTimeMillis() < end) settle(20);
        assertEquals("لوحة الإدارة — super_admin", panel.getTitle().toString());
    }

    @Test
    public void rolesDecideWhatThePanelAndTheScreensAllow() throws Exception {
        account("mod", "moderator", "manage_gold");
        Activity panel = screen(AdminPanelActivity.class);
        long end = System.currentTimeMillis() + 10_000;
        while (shown(panel).contains("إدارة المشرفين والصلاحيات") && System.currentTimeMillis() < end) settle(20);
        String s = shown(panel);
        assertTrue(s.contains("إدارة ذهب اللاعبين") && s.contains("إحصائيات السيرفر"));
        assertFalse(s, s.contains("إدارة المشرفين والصلاحيات") || s.contains("إعدادات السيرفر والاقتصاد") || s.contains("إدارة اللاعبين والحظر"));
        awaitFinishing(screen(AdminSeasonActivity.class));
        assertEquals("ليس لديك صلاحية إدارة الموسم", ShadowToast.getTextOfLatestToast());

        account("nobody", "player");
        awaitFinishing(screen(AdminPanelActivity.class));
        assertEquals("غير مصرح بالدخول إلى لوحة الإدارة", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- servers, stats

    @Test
    public void serversAreListedCreatedClosedAndChosenForManagement() throws Exception {
        String admin = account("srv", "super_admin");
        Activity servers = fromPanel("تغيير السيرفر الذي أديره", AdminServersActivity.class);
        await(servers, "سيرفر الفاتحين — open");

        press(servers, "إنشاء سيرفر جديد");
        await(servers, "اكتب اسم السيرفر");
        String name = "سيرفر الاختبار " + System.nanoTime() % 10000;
        type(servers, "اسم السيرفر", name);
        type(servers, "الحد الأقصى", "500");
        type(servers, "يفتح بعد", "2");
        press(servers, "إنشاء سيرفر جديد");
        await(servers, name + " — scheduled");
        await(servers, "تم إنشاء السيرفر");
        // two hours pass: the stand-in's opening time of the new server comes due
        java.lang.reflect.Field all = server().world.getClass().getDeclaredField("servers");
        all.setAccessible(true);
        for (Object s : ((java.util.Map<?, ?>) all.get(server().world)).values()) {
            java.lang.reflect.Field n = s.getClass().getDeclaredField("name"), at = s.getClass().getDeclaredField("opensAt");
            n.setAccessible(true); at.setAccessible(true);
            if (name.equals(n.get(s))) at.setLong(s, System.currentTimeMillis());
        }
        servers = screen(AdminServersActivity.class);
        await(servers, name + " — open");

        press((View) find(servers.getWindow().getDecorView(), name).getParent(), "إغلاق التسجيل");
        await(servers, name + " — closed");
        press((View) find(servers.getWindow().getDecorView(), name).getParent(), "إدارة هذا السيرفر");
        assertFalse(SERVER.equals(ServerSession.currentServer()));
        server().world.debugStaff(admin, ServerSession.currentServer(), "super_admin");   // the one player of the chosen server
        Activity panel = open(started(AdminPanelActivity.class));
        await(panel, "إحصائيات السيرفر");
        press(panel, "إحصائيات السيرفر");
        String s = await(open(started(AdminStatsActivity.class)), "تم التحديث ✅");
        assertTrue(s, s.contains("السيرفر: " + ServerSession.currentServer()) && s.contains("إجمالي اللاعبين\n١\n") && s.contains("١ حساب إداري"));
    }

    /** On a server of its own: the admin asks now, one player last asked two days ago and one never asked there. */
    @Test
    public void statsShowTheManagedServersTotals() throws Exception {
        String sid = "stats" + System.nanoTime(), rich = account("rich", "player"), idle = account("idle", "player"), admin = account("stats", "support");
        server().world.debugStaff(rich, sid, "player");
        server().world.debugStaff(idle, sid, "player");
        server().world.debugStaff(admin, sid, "support");
        ServerSession.set(RuntimeEnvironment.getApplication(), sid, "season_1");
        Object world = server().world;
        java.lang.reflect.Field accounts = world.getClass().getDeclaredField("accounts");
        accounts.setAccessible(true);
        for (Object a : ((java.util.Map<?, ?>) accounts.get(world)).values()) {
            java.lang.reflect.Field email = a.getClass().getDeclaredField("email"), last = a.getClass().getDeclaredField("lastRequest");
            email.setAccessible(true); last.setAccessible(true);
            if (rich.equals(email.get(a))) ((java.util.Map<String, Long>) last.get(a)).put(sid, System.currentTimeMillis() - 2 * 86_400_000L);
        }
        Activity stats = fromPanel("إحصائيات السيرفر", AdminStatsActivity.class);
        String s = await(stats, "تم التحديث ✅");
        assertTrue(s, s.contains("إجمالي اللاعبين\n٣\n") && s.contains("آخر 24 ساعة: ١\nآخر 7 أيام: ٢") && s.contains("١ حساب إداري"));
    }

    // ---------------------------------------------------------------- world kingdom, season, pvp

    @Test
    public void worldKingdomGarrisonAndOpeningTimeAreSaved() throws Exception {
        String admin = account("wk", "admin", "manage_server");
        Activity wk = fromPanel("إعدادات مملكة العالم", AdminWorldKingdomActivity.class);
        await(wk, "تم تحميل الإعدادات");
        assertEquals("10000", field(wk.getWindow().getDecorView(), "مشاة الحامية").getText().toString());

        type(wk, "مثال: 2026", "الغد");
        press(wk, "حفظ الجيش والموعد");
        await(wk, "اكتب موعدًا صحيحًا");

        type(wk, "مشاة الحامية", "12345");
        type(wk, "مثال: 2026", "2031-03-04 05:06");
        press(wk, "حفظ الجيش والموعد");
        String s = await(wk, "مشاة 12345");
        assertTrue(s, s.contains("موعد الفتح: 2031-03-04 05:06"));

        server().world.debugStaff(admin, SERVER, "admin");
        press(wk, "حفظ الجيش والموعد");
        await(wk, "تعذر الحفظ: هذا الحساب غير مسجل كأدمن");
    }

    @Test
    public void seasonSettingsEndNowAndNewSeason() throws Exception {
        account("season", "admin", "manage_server");
        Activity season = fromPanel("إدارة الموسم ونهاية السيرفر", AdminSeasonActivity.class);
        await(season, "الحالة: جارٍ");

        type(season, "عدد أيام عرض الفائز", "45");
        press(season, "حفظ إعدادات نهاية الموسم");
        await(season, "] 30");

        press(season, "إنهاء الموسم الآن وإعلان الفائز");
        pressDialog("إنهاء");
        await(season, "الحالة: منتهٍ");
        await(season, "الفائز: ");

        String before = ServerSession.currentSeason();
        press(season, "بدء موسم جديد الآن");
        pressDialog("ابدأ");
        await(season, "الحالة: جارٍ");
        assertFalse(before.equals(ServerSession.currentSeason()));
    }

    @Test
    public void pvpSettingsLoadAndSave() throws Exception {
        account("pvp", "admin", "manage_server");
        Activity pvp = fromPanel("إعدادات PvP والحماية", AdminPvpSettingsActivity.class);
        await(pvp, "scoutGoldCost");
        TextView label = find(pvp.getWindow().getDecorView(), "scoutGoldCost", true);
        ViewGroup form = (ViewGroup) label.getParent();
        ((EditText) form.getChildAt(form.indexOfChild(label) + 1)).setText("9");
        press(pvp, "حفظ وتطبيق على السيرفر");
        await(pvp, "✅ تم الحفظ");
        press(pvp, "تحميل القيم الحالية");
        await(pvp, "تم تحميل القيم الحالية");
        label = find(pvp.getWindow().getDecorView(), "scoutGoldCost", true);
        form = (ViewGroup) label.getParent();
        assertEquals("9", ((EditText) form.getChildAt(form.indexOfChild(label) + 1)).getText().toString());
    }

    // ---------------------------------------------------------------- gold, bulk gift, staff, players

    @Test
    public void goldIsLookedUpAndAdjustedAfterConfirm() throws Exception {
        String target = account("gold", "player");
        String uid = ServerSession.uid();
        account("treasurer", "moderator", "manage_gold");
        Activity gold = fromPanel("إدارة ذهب اللاعبين", AdminGoldActivity.class);

        type(gold, "UID", "player999999");
        press(gold, "عرض الرصيد الحالي");
        await(gold, "اللاعب غير موجود");

        type(gold, "UID", uid);
        press(gold, "عرض الرصيد الحالي");
        await(gold, "الرصيد: 100 ذهب");
        type(gold, "الكمية", "2000000");
        type(gold, "سبب التعديل", "تعويض");
        press(gold, "+ إضافة ذهب");
        await(gold, "بين 1 و1,000,000");
        type(gold, "الكمية", "500");
        press(gold, "+ إضافة ذهب");
        pressDialog("تأكيد");
        await(gold, "الرصيد: 600 ذهب");
        assertEquals(600L, gold(target));
    }

    /** The gift adds gold to the account, and troops to the capital, or to every village when the admin ticks that. */
    @Test
    public void bulkGiftPreviewsThenGrantsEveryPlayer() throws Exception {
        String target = account("gift", "player");
        long[][] armies = capitalAndSecondVillageArmies(ServerSession.uid());
        account("santa", "admin", "manage_server");
        Activity bulk = fromPanel("مكافآت جماعية", AdminBulkRewardsActivity.class);
        await(bulk, "عدد اللاعبين المستهدفين: ");

        press(bulk, "توزيع الهدية الآن");
        await(bulk, "اكتب قيمة واحدة على الأقل");
        long before = gold(target);
        type(bulk, "ذهب لكل لاعب", "50");
        type(bulk, "مشاة", "7");
        press(bulk, "توزيع الهدية الآن");
        pressDialog("توزيع");
        await(bulk, "✅ تم توزيع الهدية على ");
        assertEquals(before + 50, gold(target));
        assertEquals(7, armies[0][0]);
        assertEquals(0, armies[1][0]);
        find(bulk.getWindow().getDecorView(), "إلى كل قرى اللاعب").performClick();
        press(bulk, "توزيع الهدية الآن");
        pressDialog("توزيع");
        for (long end = System.currentTimeMillis() + 10_000; armies[1][0] == 0 && System.currentTimeMillis() < end; ) settle(20);
        assertEquals(14, armies[0][0]);
        assertEquals(7, armies[1][0]);
    }

    /** Gives the stand-in's player of this uid on the admin server a second village; returns the home troops of its capital and of that village. */
    static long[][] capitalAndSecondVillageArmies(String uid) throws Exception {
        Object world = server().world;
        java.lang.reflect.Field players = world.getClass().getDeclaredField("players");
        players.setAccessible(true);
        Object p = ((java.util.Map<?, ?>) players.get(world)).get(uid + "|" + SERVER);
        java.lang.reflect.Method newVillage = world.getClass().getDeclaredMethod("newVillage", p.getClass(), String.class, boolean.class), store = p.getClass().getDeclaredMethod("store", long.class);
        newVillage.setAccessible(true); store.setAccessible(true);
        java.lang.reflect.Field villages = p.getClass().getDeclaredField("villages"), army = store.getReturnType().getDeclaredField("army");
        villages.setAccessible(true); army.setAccessible(true);
        org.json.JSONObject second = (org.json.JSONObject) newVillage.invoke(world, p, "قرية الهدايا", false);
        ((java.util.List<org.json.JSONObject>) villages.get(p)).add(second);
        long capital = ((java.util.List<org.json.JSONObject>) villages.get(p)).get(0).optLong("villageId");
        return new long[][]{(long[]) army.get(store.invoke(p, capital)), (long[]) army.get(store.invoke(p, second.optLong("villageId")))};
    }

    @Test
    public void staffRolesAreSetAndRemovedBySuperAdmin() throws Exception {
        account("helper", "player");
        String uid = ServerSession.uid();
        account("root", "super_admin");
        String root = ServerSession.uid();
        Activity staff = fromPanel("إدارة المشرفين والصلاحيات", AdminStaffActivity.class);

        type(staff, "UID المستخدم", uid);
        press(staff, "عرض الصلاحية الحالية");
        await(staff, "الحالة الحالية: player");
        ((CheckBox) find(staff.getWindow().getDecorView(), "السماح بتعديل ذهب اللاعبين")).setChecked(true);
        press(staff, "حفظ صلاحيات المشرف");
        await(staff, "الحالة الحالية: admin | [\"manage_gold\"]");

        press(staff, "سحب كل صلاحيات الإدارة");
        pressDialog("تأكيد");
        await(staff, "الحالة الحالية: player");
        type(staff, "UID المستخدم", root);
        press(staff, "حفظ صلاحيات المشرف");
        await(staff, "لا يمكن تعديل أو إزالة Super Admin");

        account("notroot", "admin", "manage_server");
        awaitFinishing(screen(AdminStaffActivity.class));
    }

    @Test
    public void playersAreBannedUnbannedAndTheirGoldTransferSwitched() throws Exception {
        account("rogue", "player");
        String uid = ServerSession.uid();
        String judge = account("judge", "moderator", "manage_players");
        Activity players = fromPanel("إدارة اللاعبين والحظر", AdminPlayersActivity.class);

        type(players, "UID اللاعب", uid);
        press(players, "عرض حالة اللاعب");
        await(players, "الحالة: نشط");
        press(players, "حظر مؤقت");
        await(players, "اكتب سبب الحظر");
        type(players, "سبب الحظر", "سب اللاعبين");
        type(players, "مدة الحظر", "24");
        press(players, "حظر مؤقت");
        pressDialog("تأكيد");
        await(players, "الحالة: محظور | temporary");
        press(players, "فك الحظر");
        pressDialog("تأكيد");
        await(players, "الحالة: نشط");

        ((CheckBox) find(players.getWindow().getDecorView(), "السماح لهذا اللاعب بتحويل الذهب")).setChecked(false);
        press(players, "حفظ إعداد تحويل الذهب للاعب");
        await(players, "تحويل الذهب: موقوف");

        server().world.debugStaff(judge, SERVER, "moderator");
        press(players, "عرض حالة اللاعب");
        await(players, "ليس لديك صلاحية إدارة اللاعبين");
    }

    // ---------------------------------------------------------------- server settings, communications, designer

    @Test
    public void serverSettingsAreEditedAndSaved() throws Exception {
        account("economist", "admin", "manage_server");
        Activity settings = fromPanel("إعدادات السيرفر والاقتصاد", AdminServerSettingsActivity.class);
        await(settings, "تم تحميل الإعدادات الحالية");
        press(settings, "حفظ التغييرات");
        await(settings, "لا توجد تغييرات للحفظ");

        press(settings, "purchasesEnabled: مفعل");
        press(settings, "registrationGold: ");
        field(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "").setText("250");
        pressDialog("تم");
        press(settings, "حفظ التغييرات");
        String s = await(settings, "✅ تم الحفظ");
        assertTrue(s, s.contains("purchasesEnabled: معطل") && s.contains("registrationGold: 250"));
    }

    @Test
    public void communicationsImportEmailsPublishAndStopAPopup() throws Exception {
        account("herald", "admin", "manage_server");
        Activity com = fromPanel("البريد والرسائل الإجبارية", AdminCommunicationsActivity.class);
        await(com, "إرسال البريد: يحتاج ربط");
        assertFalse(find(com.getWindow().getDecorView(), "وضع البريد في طابور الإرسال").isEnabled());

        type(com, "الصق الإيميلات هنا", "fan1@mail.test, fan1@mail.test fan2@mail.test");
        press(com, "إضافة Copy/Paste");
        await(com, "fan1@mail.test\nالمصدر: قائمة خارجية");
        await(com, "fan2@mail.test");

        press(com, "استيراد TXT");
        Intent pick = shadowOf(com).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        Uri file = Uri.parse("content://admin.test/emails.txt");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(file, new ByteArrayInputStream("fan3@mail.test\n".getBytes(StandardCharsets.UTF_8)));
        shadowOf(com).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        await(com, "fan3@mail.test\nالمصدر: قائمة خارجية");

        String title = "صيانة " + System.nanoTime() % 10000;
        type(com, "عنوان الـ Popup", title);
        ((CheckBox) find(com.getWindow().getDecorView(), "كل السيرفرات المفتوحة")).setChecked(false);
        ((CheckBox) find(com.getWindow().getDecorView(), "(" + SERVER + ")")).setChecked(true);
        press(com, "نشر Popup إجباري");
        pressDialog("نشر");
        await(com, "● نشطة — " + title);

        // A player of that server meets the popup on the next screen.
        account("reader", "player");
        // Another test's popup or poll, kept in the manager's statics, must not hold this poll back.
        java.lang.reflect.Field f = MandatoryBroadcastManager.class.getDeclaredField("shown");
        f.setAccessible(true);
        f.set(null, new java.lang.ref.WeakReference<>(null));
        f = MandatoryBroadcastManager.class.getDeclaredField("lastPoll");
        f.setAccessible(true);
        f.set(null, 0L);
        Activity page = screen(ServerSelectActivity.class);
        long end = System.currentTimeMillis() + 10_000;
        while ((ShadowDialog.getLatestDialog() == null || find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title) == null) && System.currentTimeMillis() < end) settle(20);
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title + "\nاستمرار"));
        page.finish();

        account("herald2", "admin", "manage_server");
        press((View) find(com.getWindow().getDecorView(), "● نشطة — " + title).getParent(), "إيقاف", true);
        await(com, "○ متوقفة — " + title);
    }

    @Test
    public void designerLoadsAndSavesTheServerDrivenUi() throws Exception {
        account("artist", "admin", "manage_server");
        Activity designer = fromPanel("مصمم اللعبة", AdminGameDesignerActivity.class);
        await(designer, "تم تحميل القيم الحالية");
        type(designer, "اسم زر الخريطة", "العالم");
        press(designer, "حفظ وتطبيق على السيرفر");
        await(designer, "✅ تم الحفظ");
        type(designer, "اسم زر الخريطة", "");
        press(designer, "تحميل القيم الحالية");
        await(designer, "[اسم زر الخريطة] العالم");
    }

    // ---------------------------------------------------------------- server test

    @Test
    public void serverTestFromTheServerListShowsEveryCheckPassing() throws Exception {
        account("tester", "player");
        Activity select = screen(ServerSelectActivity.class);
        press(select, "اختبار السيرفرات");
        Activity test = open(started(ServerTestActivity.class));
        String s = await(test, "عدد السيرفرات: ");
        assertTrue(s, s.contains("قاعدة البيانات\nنجاح ✓") && s.contains("المزامنة\nجاهزة ✓"));
    }
}
