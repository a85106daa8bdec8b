/*
 * Drives the game's screens under Robolectric against an in-process server whose private objects
 * (players, servers, the world kingdom, movements) the tests read and change through reflection.
 * Most tests register an account, seed that account's player with levels, resources, jobs, troops
 * or damage, open a screen, and tap views found by their text, content description or type. Every
 * tap helper calls settle afterwards, and tick advances the main looper's clock so that timers and
 * polls come due. Assertions check both what the screen shows and what the server recorded.
 * freshProcess resets static snapshot and sync state before each test, and several kingdom tests
 * restore the shared world kingdom in finally blocks.
 */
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the city, farm, army, buildings, upgrades and the resource header, run against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class CityJobsTest {

    /**
     * Joins every text that texts() gathers below the view, one per line; the tests use this
     * mostly as a readable assertion message.
     */
    private static String all(View v) { return String.join("\n", texts(v, new ArrayList<>())); }
    private static String all(Activity a) { return all(a.getWindow().getDecorView()); }
    /**
     * Fails the test when no dialog has been shown yet, so a later lookup never runs on a null
     * window.
     */
    private static View dialog() { Dialog d = ShadowDialog.getLatestDialog(); assertNotNull(d); return d.getWindow().getDecorView(); }

    /**
     * Depth-first search that returns the first visible TextView whose text contains the given
     * fragment. The match is a substring, so a label with an added count or suffix still matches.
     */
    private static View find(View v, String text) {
        // An INVISIBLE or GONE view hides its whole subtree, so text on a hidden card or page is
        // never matched.
        if (v.getVisibility() != View.VISIBLE) return null;
        // EditText is skipped so that text typed into a field is not mistaken for a label.
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Depth-first search for an exact content-description match. Unlike find it ignores
     * visibility. contentEquals compares the String with the description's CharSequence form.
     */
    private static View described(View v, String description) {
        if (description.contentEquals(String.valueOf(v.getContentDescription()))) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = described(((ViewGroup) v).getChildAt(i), description);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Presses the first shown Button, in tree order, whose text equals the label exactly. The
     * match is exact, unlike find's substring match.
     */
    private static void press(View root, String text) throws Exception {
        Button b = null;
        // viewOf returns null once n runs past the last button. The loop then ends with b null,
        // and the next line fails with a dump of every text in the tree.
        for (int n = 0; (b = viewOf(root, Button.class, n)) != null; n++) if (b.getText().toString().equals(text) && b.isShown()) break;
        assertNotNull("no button «" + text + "» in\n" + all(root), b);
        b.performClick();
        settle(600);
    }

    private static void click(View root, String text) throws Exception {
        View v = find(root, text);
        assertNotNull("no «" + text + "» in\n" + all(root), v);
        v.performClick();
        settle(600);
    }

    /**
     * Reads a declared, possibly private, field from the object's own class only. A field
     * inherited from a superclass would throw NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The stand-in's player of an account on the first server. */
    private static Object player(String email) throws Exception {
        // Finds the player whose account email matches and whose server is "s1". An account may
        // have players on other servers, which this skips.
        for (Object p : ((Map<?, ?>) field(server().world, "players")).values())
            if (email.equals(field(field(p, "acc"), "email")) && "s1".equals(field(p, "server"))) return p;
        throw new AssertionError("no player " + email);
    }

    /**
     * Unboxing the map value throws NullPointerException when the key is absent from the player's
     * levels.
     */
    @SuppressWarnings("unchecked")
    private static int level(String email, String key) throws Exception { return ((Map<String, Integer>) field(player(email), "levels")).get(key); }

    /**
     * Sends a JSON body to a backend URL with the current session token and parses the reply. It
     * reads reply[0] right after the call, so it depends on postJsonDirect invoking ok before it
     * returns. A failure reply throws and fails the test.
     */
    private static JSONObject post(String url, JSONObject body) throws Exception {
        String[] reply = new String[1];
        BackendHttp.postJsonDirect(url, body.toString(), ServerSession.token(), new BackendHttp.Callback() {
            @Override public void ok(String b) { reply[0] = b; }
            @Override public void fail(String m) { throw new IllegalStateException(m); }
        });
        return new JSONObject(reply[0]);
    }

    /** Registers the account and lets the stand-in create its player on the first server. */
    private static void account(String email) throws Exception {
        // Called before signIn so the server exists when the account is created.
        server();
        signIn(email);
        // account must run before player(), setLevel() or any other helper that reads the
        // account's player.
        post(BackendConfig.GAME_STATE_URL, new JSONObject().put("action", "snapshot"));
    }

    /**
     * Registers the account first, so the screen's first snapshot already finds the player.
     */
    private static Activity start(String email, Class<? extends Activity> screen) throws Exception {
        account(email);
        return open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Lets the game's clock run: the main looper's delayed posts (timers, polls) come due. */
    private static void tick(long ms) throws Exception {
        // idleFor moves the looper's clock ahead by ms and runs every delayed post that becomes
        // due in that span. settle then gives the work those posts started time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle(300);
    }

    /**
     * Collects every view of the type in tree order and returns the n-th, or null when there are n
     * or fewer. press relies on this null to end its loop.
     */
    private static <T extends View> T viewOf(View v, Class<T> type, int n) {
        ArrayList<T> out = new ArrayList<>();
        collect(v, type, out);
        return out.size() > n ? out.get(n) : null;
    }

    private static <T extends View> void collect(View v, Class<T> type, ArrayList<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    /** A city building's frame (its art, damage layer, level badge, timer card and hitbox). */
    private static ViewGroup building(Activity a, String name) {
        // The frame carries the building's bare name as its content description. The tappable
        // hitbox carries the name with an added prefix, which tapBuilding uses.
        return (ViewGroup) described(a.getWindow().getDecorView(), name);
    }

    private static void tapBuilding(Activity a, String name) throws Exception {
        // Throws NullPointerException, not an assertion error, when no view carries that
        // description.
        described(a.getWindow().getDecorView(), "فتح " + name).performClick();
        settle(500);
    }

    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /**
     * Writes straight into the server's live levels map, so the change is seen by the next request
     * from the app.
     */
    @SuppressWarnings("unchecked")
    private static void setLevel(String email, String key, int level) throws Exception { ((Map<String, Integer>) field(player(email), "levels")).put(key, level); }

    /**
     * Returns the player's live job list itself, so its size and entries reflect upgrades started
     * by the app.
     */
    @SuppressWarnings("unchecked")
    private static List<JSONObject> jobs(String email) throws Exception { return (List<JSONObject>) field(player(email), "jobs"); }

    /**
     * The cast unboxes a Long, so the player's gold field must hold a long.
     */
    private static long gold(String email) throws Exception { return (long) field(player(email), "gold"); }

    /** Each test is a fresh start of the game process: no snapshot debounce left from the test before. */
    @Before
    public void freshProcess() throws Exception {
        // Each static field is reset to its idle value. Otherwise a success time or waiting flag
        // set by an earlier test could make this test's screens skip or hold back their first
        // snapshot or header sync.
        Field f = TimedUpgradePopup.class.getDeclaredField("lastSnapshotSuccess");
        f.setAccessible(true);
        f.setLong(null, 0L);
        f = TimedUpgradePopup.class.getDeclaredField("LAST_EXPIRED_SYNC");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
        f = TimedUpgradePopup.class.getDeclaredField("snapshotLoading");
        f.setAccessible(true);
        f.setBoolean(null, false);
        f = TimedUpgradePopup.class.getDeclaredField("SNAPSHOT_WAITERS");
        f.setAccessible(true);
        ((List<?>) f.get(null)).clear();
        // The header keeps its own last sync time and busy flag, which are reset for the same
        // reason as the snapshot fields.
        f = GlobalResourceHud.class.getDeclaredField("lastServerSync");
        f.setAccessible(true);
        f.setLong(null, 0L);
        f = GlobalResourceHud.class.getDeclaredField("syncing");
        f.setAccessible(true);
        f.setBoolean(null, false);
    }

    /** Clicks the nearest view (the given one or a parent) that has a click listener. */
    private static void tapUp(View v) throws Exception {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // Text labels such as a header entry often sit inside a clickable container. Walking up
        // reaches the view that actually handles the tap.
        v.performClick();
        settle(600);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void cityShowsServerLevelsAndOpensABuilding() throws Exception {
        String me = "cj-city@x.test";
        account(me);
        // The level is set before the city opens, so the first snapshot already carries level 4.
        setLevel(me, "b2", 4);
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), ModularCityActivity.class));
        tick(1000);
        // Polls up to 20 more times at 250 ms, about 5 s beyond the first second, until the
        // barracks frame shows the 4.
        for (int i = 0; i < 20 && !texts(building(a, "الثكنة الملكية"), new ArrayList<>()).contains("4"); i++) tick(250);   // a slow first snapshot
        assertTrue(all(building(a, "الثكنة الملكية")), texts(building(a, "الثكنة الملكية"), new ArrayList<>()).contains("4"));
        tapBuilding(a, "الثكنة الملكية");
        // The building menu shows the level out of a cap of 30.
        assertTrue(all(dialog()).contains("المستوى 4 / 30"));
        click(dialog(), "فتح المبنى");
        // The barracks' open-building action launches the army screen.
        assertEquals(ArmyActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void timedUpgradeFromTheCityMenuStartsTheServerJobAndItsCountdown() throws Exception {
        String me = "cj-timed@x.test";
        Activity a = start(me, ModularCityActivity.class);
        tapBuilding(a, "القصر الملكي");
        click(dialog(), "الترقية");
        assertEquals("بدأت ترقية القصر الملكي", toast());
        // Upgrading the palace from the city creates a job keyed b0 on the server.
        assertEquals("b0", jobs(me).get(0).optString("target_key"));
        long[] left = {4880, 4800, 4750, 4880}, res = (long[]) field(player(me), "res");
        // Each stock is compared within 20 units, because fields keep producing between the
        // server's deduction and this read.
        for (int i = 0; i < 4; i++) assertEquals(left[i], res[i], 20);      // less the cost, plus what the fields made meanwhile
        tick(1000);
        // After one tick the palace frame carries the countdown card with its remaining-time
        // label.
        assertTrue(all(building(a, "القصر الملكي")), all(building(a, "القصر الملكي")).contains("متبقي"));
        // a second building while the queue is busy: the server's refusal shows in Arabic
        tapBuilding(a, "السوق الملكي");
        click(dialog(), "الترقية");
        // The second upgrade is sent while the first job is running. The server refuses it and the
        // dialog shows that refusal as text.
        assertTrue(all(dialog()), all(dialog()).contains("يوجد مبنى قيد الترقية"));
        // The refusal leaves the queue with only the first job.
        assertEquals(1, jobs(me).size());
    }

    @Test
    public void timedUpgradeShortOfResourcesShowsWhatIsMissingAndSendsNothing() throws Exception {
        String me = "cj-short@x.test";
        account(me);
        ((long[]) field(player(me), "res"))[1] = 100;
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), FarmActivity.class));
        // The stone field's described view may not handle taps itself, so tapUp walks up to the
        // handler.
        tapUp(described(a.getWindow().getDecorView(), "الحجر"));
        click(dialog(), "الترقية");
        String shown = all(dialog());
        assertTrue(shown, shown.contains("الموارد غير كافية"));
        java.util.regex.Matcher wood = java.util.regex.Pattern.compile("🪵 الخشب   المطلوب 180   •   لديك (\\d+)   •   ناقص (\\d+)").matcher(shown);   // 100 and what the field made since
        assertTrue(shown, wood.find());
        // Have plus missing always adds up to the 180 required. For example, 103 on hand leaves 77
        // missing, whatever the field produced after the stock was set.
        assertEquals(180, Integer.parseInt(wood.group(1)) + Integer.parseInt(wood.group(2)));
        // The shortage is caught before any request, so no job reaches the server.
        assertTrue(jobs(me).isEmpty());
    }

    @Test
    public void goldUpgradeFromTheFarmRaisesTheLevelAtOnce() throws Exception {
        String me = "cj-gold@x.test";
        Activity a = start(me, FarmActivity.class);
        View wheat = described(a.getWindow().getDecorView(), "القمح");
        wheat.performClick();
        settle(500);
        assertTrue(all(dialog()), all(dialog()).contains("المستوى 1 / 30"));
        // The gold button carries its price, 5 gold, in its label.
        click(dialog(), "الترقية بالذهب • 5 ذهب");
        assertEquals(2, level(me, "wheatLevel"));
        // Gold starts at 100, and the instant upgrade costs 5, leaving 95.
        assertEquals(95, gold(me));
        assertEquals("تمت ترقية القمح فورًا إلى المستوى 2", toast());
        // The field's own badge updates to 2 without the farm being reopened.
        assertTrue(texts(wheat, new ArrayList<>()).contains("2"));
    }

    @Test
    public void countdownCardAsksTheServerWhenTheTimerEnds() throws Exception {
        String me = "cj-count@x.test";
        account(me);
        // Wall-clock time, so the countdown ends 3.5 s of real time after opening, not on the
        // looper clock.
        long end = System.currentTimeMillis() + 3500;
        // The job is injected directly with both an ISO finish time and the same moment in
        // milliseconds, targeting the market's level key.
        jobs(me).add(new JSONObject().put("kind", "building_upgrade").put("target_key", "marketLevel").put("finish_at", java.time.Instant.ofEpochMilli(end).toString()).put("finishMs", end));
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), ModularCityActivity.class));
        tick(1000);
        ViewGroup market = building(a, "السوق الملكي");
        // Same slow first snapshot allowance as above: up to 20 polls of 250 ms.
        for (int i = 0; i < 20 && !all(market).contains("متبقي"); i++) tick(250);   // a slow first snapshot
        assertTrue(all(market), all(market).contains("متبقي"));
        // the timer ends; the card asks the server (at most once per few seconds) until the level has risen
        for (long stop = System.currentTimeMillis() + 8000; !texts(market, new ArrayList<>()).equals(java.util.Arrays.asList("2")) && System.currentTimeMillis() < stop; ) {
            Thread.sleep(400);
            tick(1000);
        }
        assertFalse(all(market), all(market).contains("متبقي"));
        // Neither the countdown nor the waiting-for-server label may remain once the level has
        // risen.
        assertFalse(all(market), all(market).contains("تأكيد السيرفر"));
        assertTrue(all(market), texts(market, new ArrayList<>()).contains("2"));
    }

    @Test
    public void countdownCardFinishesWithGold() throws Exception {
        String me = "cj-finish@x.test";
        Activity a = start(me, ModularCityActivity.class);
        tapBuilding(a, "المخزن الملكي");
        click(dialog(), "الترقية");
        tick(1000);
        // Waits up to another 5 s for the countdown card to offer finishing with gold.
        for (int i = 0; i < 20 && !all(building(a, "المخزن الملكي")).contains("إنهاء بالذهب"); i++) tick(250);   // a slow upgrade answer
        click(building(a, "المخزن الملكي"), "إنهاء بالذهب");
        // The storehouse in the city uses the academyLevel key, as the storehouse screen test also
        // shows.
        assertEquals(2, level(me, "academyLevel"));
        // Finishing with gold removes the job from the queue as well as raising the level.
        assertTrue(jobs(me).isEmpty());
        assertEquals(95, gold(me));
        tick(1000);
        assertFalse(all(building(a, "المخزن الملكي")).contains("متبقي"));
        assertTrue(texts(building(a, "المخزن الملكي"), new ArrayList<>()).contains("2"));
    }

    @Test
    public void palaceShowsTheServerCostAndUpgrades() throws Exception {
        String me = "cj-palace@x.test";
        account(me);
        // Level 3 is set before the screen opens, so the first render shows the level-3 price of
        // the next upgrade.
        setLevel(me, "b0", 3);
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), PalaceActivity.class));
        assertTrue(all(a), all(a).contains("المستوى 3 / 30"));
        assertTrue(all(a), all(a).contains("التكلفة التالية: قمح 360 • خشب 600 • حجر 750 • حديد 360"));
        // The first button starts a timed job toward level 4, and the gold button then completes
        // that same job at once.
        click(a.getWindow().getDecorView(), "ترقية إلى المستوى 4");
        assertEquals("b0", jobs(me).get(0).optString("target_key"));
        click(a.getWindow().getDecorView(), "ترقية فورية بالذهب");
        assertEquals(4, level(me, "b0"));
        assertEquals(95, gold(me));
    }

    @Test
    public void storehouseShowsCapacityAndUpgrades() throws Exception {
        String me = "cj-store@x.test";
        Activity city = start(me, ModularCityActivity.class);
        tapBuilding(city, "المخزن الملكي");
        click(dialog(), "فتح المخزن");
        // The storehouse dialog's action launches another screen. open() then creates the activity
        // from that captured intent.
        Activity a = open(nextStarted());
        // Capacity per resource at storehouse level 1 is 100K, and it doubles to 200K at level 2.
        assertTrue(all(a), all(a).contains("سعة كل مورد: 100K"));
        click(a.getWindow().getDecorView(), "ترقية المخزن");
        assertEquals("academyLevel", jobs(me).get(0).optString("target_key"));
        click(a.getWindow().getDecorView(), "إنهاء الترقية بالذهب");
        assertEquals(2, level(me, "academyLevel"));
        assertTrue(all(a), all(a).contains("المستوى 2 / 30") && all(a).contains("سعة كل مورد: 200K"));
    }

    @Test
    public void armyTrainsAndFinishesWithGold() throws Exception {
        String me = "cj-army@x.test";
        Activity a = start(me, ArmyActivity.class);
        // The army screen keeps one quantity field and one train button per unit type, read here
        // by index; row 0 is used.
        EditText[] qty = (EditText[]) field(a, "qty");
        Button[] train = (Button[]) field(a, "train");
        qty[0].setText("3");
        train[0].performClick();
        settle(800);
        assertEquals("بدأ التدريب", toast());
        List<?> training = (List<?>) field(player(me), "training");
        assertEquals(3, ((JSONObject) training.get(0)).optLong("quantity"));
        tick(300);
        // While a batch trains, the same row's train button turns into a finish button priced at 5
        // gold.
        assertEquals("إنهاء 5 ذهب", train[0].getText().toString());
        train[0].performClick();
        settle(300);
        // Tapping the finish button opens a confirmation dialog, and its button completes the
        // batch.
        press(dialog(), "إنهاء");
        tick(300);
        // The three units trained in row 0 land in the first army slot.
        assertEquals(3, ((long[]) field(player(me), "army"))[0]);
        assertEquals(95, gold(me));
        assertTrue(all(a), all(a).contains("الإجمالي: 3"));
    }

    @Test
    public void armyRefusesAnEmptyQuantity() throws Exception {
        Activity a = start("cj-armyq@x.test", ArmyActivity.class);
        ((EditText[]) field(a, "qty"))[1].setText("");
        ((Button[]) field(a, "train"))[1].performClick();
        settle(300);
        // An empty quantity is rejected with an error dialog before training starts.
        assertTrue(all(dialog()).contains("اكتب عددًا صحيحًا من الجنود"));
    }

    @Test
    public void artilleryScreenOpensTheArmy() throws Exception {
        Activity a = start("cj-art@x.test", ArtilleryActivity.class);
        click(a.getWindow().getDecorView(), "فتح المدفعية في الجيش");
        assertEquals(ArmyActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void damagedBuildingShowsItsSmokeAndDamagedArt() throws Exception {
        String me = "cj-damage@x.test";
        account(me);
        ((JSONObject) field(player(me), "damage")).put("b0", new JSONObject().put("active", true));
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), ModularCityActivity.class));
        ViewGroup palace = building(a, "القصر الملكي"), market = building(a, "السوق الملكي");
        assertTrue(viewOf(palace, BuildingDamageView.class, 0).isDamaged());
        // Damaged, the palace frame hides its first child and shows its second, while the
        // undamaged market keeps its first child visible.
        assertEquals(View.GONE, palace.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, palace.getChildAt(1).getVisibility());
        assertFalse(viewOf(market, BuildingDamageView.class, 0).isDamaged());
        assertEquals(View.VISIBLE, market.getChildAt(0).getVisibility());
        // repaired on the server: the 5 s poll clears it
        ((JSONObject) field(player(me), "damage")).remove("b0");
        // Removing the entry on the server is picked up by a poll within 5 s of looper time.
        tick(5000);
        assertFalse(viewOf(palace, BuildingDamageView.class, 0).isDamaged());
        assertEquals(View.VISIBLE, palace.getChildAt(0).getVisibility());
    }

    @Test
    public void resourceHeaderShowsTheServerStockAndOpensItsScreens() throws Exception {
        String me = "cj-hud@x.test";
        account(me);
        ((long[]) field(player(me), "res"))[1] = 2500;
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), ModularCityActivity.class));
        tick(2500);
        String shown = all(a);
        assertTrue(shown, shown.contains("2.5K / 100.0K"));
        assertTrue(shown, shown.contains("الذهب 100"));
        View root = a.getWindow().getDecorView();
        // Each pair maps a header label to the activity its tap must launch. The gold entry is
        // found by its label with the amount, since gold starts at 100.
        String[][] actions = {{"السوق", "MarketActivity"}, {"التحالف", "AllianceActivity"}, {"الرسائل", "PrivateInboxActivity"}, {"الإعدادات", "SoundSettingsActivity"}, {"الذهب 100", "GoldStoreActivity"}};
        for (String[] action : actions) {
            tapUp(find(root, action[0]));
            // The label is used as the assertion message, so a failure names the entry that
            // launched the wrong screen.
            assertEquals(action[0], "com.mivovex." + action[1], nextStarted().getComponent().getClassName());
        }
        View chip = viewOf(root, GlobalResourceHud.IdentityChip.class, 0);
        chip.performClick();
        settle(300);
        Intent settings = nextStarted();
        assertEquals(AccountSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The identity chip opens account settings with a flag to jump straight to picking an
        // avatar.
        assertTrue(settings.getBooleanExtra("quick_avatar_pick", false));
    }

    @Test
    public void fieldsProduceEachSecondUpToTheStorehouse() throws Exception {
        String me = "cj-prod@x.test";
        account(me);
        setLevel(me, "woodLevel", 3);
        ((long[]) field(player(me), "res"))[2] = 99_500;
        // Takes the first store in the map's iteration order and moves its production time back.
        Object store = ((Map<?, ?>) field(player(me), "stores")).values().iterator().next();
        Field at = store.getClass().getDeclaredField("producedMs");
        at.setAccessible(true);
        // Moving producedMs back by 1,000,000 ms makes the server count 1000 seconds of output at
        // the next snapshot.
        at.setLong(store, at.getLong(store) - 1_000_000L);                  // the last 1000 seconds
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), ModularCityActivity.class));
        tick(2500);
        String shown = all(a);
        // At level 1 a field makes 1 per second: 5000 + 1000 = 6000.
        assertTrue(shown, shown.contains("6.0K / 100.0K"));                  // wheat, field level 1
        // At level 3 wood makes 3 per second: 5000 + 3000 = 8000.
        assertTrue(shown, shown.contains("8.0K / 100.0K"));                  // wood, field level 3
        // Stone would reach 99,500 + 1000 = 100,500, but it is held at 100,000.
        assertTrue(shown, shown.contains("100.0K / 100.0K"));                // stone, held at the storehouse's capacity
    }

    @Test
    public void villageSwitcherListsVillagesAndMakesOneActive() throws Exception {
        String me = "cj-switch@x.test";
        account(me);
        Object p = player(me);
        // Calls the server world's private newVillage method to build a second village, not marked
        // as the capital by its false argument, for this player.
        java.lang.reflect.Method newVillage = server().world.getClass().getDeclaredMethod("newVillage", p.getClass(), String.class, boolean.class);
        newVillage.setAccessible(true);
        JSONObject second = (JSONObject) newVillage.invoke(server().world, p, "قرية الوادي", false);
        ((List<JSONObject>) field(p, "villages")).add(second);
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), FarmActivity.class));
        // The header shows the player's name, built from the email's local part, and tapping it
        // opens the village list.
        tapUp(find(a.getWindow().getDecorView(), "ملك cj-switch"));
        android.app.AlertDialog list = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        String rows = java.util.Arrays.toString(shadowOf(list).getItems());
        assertTrue(rows, rows.contains("🏘 قرية الوادي  •  #" + second.optLong("villageId")));
        // The test relies on the new village being the third row, index 2. The next assertion
        // checks that its id became the active one.
        shadowOf(list).clickOnItem(2);
        settle(500);
        assertEquals(second.optLong("villageId"), ActiveVillage.id(a));
        assertEquals("القرية النشطة: قرية الوادي", toast());
        // Switching villages starts the city screen for the newly active village.
        assertEquals(ModularCityActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void threatBarShowsAnIncomingAttackAndNotifies() throws Exception {
        String me = "cj-threat@x.test", enemy = "cj-threat-e@x.test";
        account(me);
        String myUid = (String) field(field(player(me), "acc"), "uid");
        account(enemy);
        ((long[]) field(player(enemy), "army"))[0] = 50;
        // The call is sent with the session of the last signed-in account, the enemy, so the
        // attack comes from the enemy toward my uid.
        post(BackendConfig.PVP_COMMAND_URL, new JSONObject().put("action", "dispatch_v2").put("targetUid", myUid).put("infantry", 20));
        // Logs back in as the defender and stores that session, so the city screen loads the
        // defender's view of the attack.
        ServerSession.saveAuth(RuntimeEnvironment.getApplication(), post(BackendConfig.AUTH_LOGIN_URL, new JSONObject().put("email", me).put("password", "secret123")));
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), ModularCityActivity.class));
        tick(500);
        View widget = viewOf(a.getWindow().getDecorView(), ThreatAlertBar.BattleWidget.class, 0);
        assertNotNull(widget);
        // The battle widget shows a count of 1 incoming attack.
        assertTrue(all(widget), texts(widget, new ArrayList<>()).contains("1"));
        android.app.NotificationManager nm = (android.app.NotificationManager) a.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Expands the attacks and movements panel.
        described(a.getWindow().getDecorView(), "فتح أو إغلاق الهجمات والتحركات").performClick();
        settle(300);
        View rally = find(widget, "عرض الكل في نقطة التجمع");
        // The link to the rally point must lie fully inside its parent once expanded, so it is not
        // cut off. The message shows both values on failure.
        assertTrue(rally.getBottom() + " > " + ((View) rally.getParent()).getHeight(), rally.getBottom() <= ((View) rally.getParent()).getHeight());
        click(widget, "قادمة عليك  (1)");
        assertEquals(RallyPointActivity.class.getName(), nextStarted().getComponent().getClassName());
        StringBuilder shownNotes = new StringBuilder();
        // Collects the title and text of every posted notification. The check only needs the
        // enemy's name somewhere among them.
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) shownNotes.append(shadowOf(n).getContentTitle()).append(" | ").append(shadowOf(n).getContentText()).append("\n");
        assertTrue(shownNotes.toString(), shownNotes.toString().contains("ملك cj-threat-e"));
    }

    /** The stand-in's world kingdom of the first server. */
    private static JSONObject kingdom() throws Exception { return (JSONObject) field(((Map<?, ?>) field(server().world, "servers")).get("s1"), "worldKingdom"); }

    private static String uid(String email) throws Exception { return (String) field(field(player(email), "acc"), "uid"); }

    /**
     * Like described, but matches a description prefix. Kingdom building descriptions carry an
     * added level part after the name.
     */
    private static View describedStart(View v, String prefix) {
        if (String.valueOf(v.getContentDescription()).startsWith(prefix)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = describedStart(((ViewGroup) v).getChildAt(i), prefix);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Throws ClassCastException if the latest dialog is not an AlertDialog.
     */
    private static void positive() throws Exception {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(600);
    }

    private static Activity kingdomScreen(String page) throws Exception {
        // Every kingdom screen here targets kingdom id 1, optionally on a named page such as
        // "army".
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WorldKingdomActivity.class).putExtra("kingdomId", 1);
        if (page != null) i.putExtra("kingdomPage", page);
        return open(i);
    }

    @Test
    public void ownedKingdomVillageUpgradesABuilding() throws Exception {
        String me = "cj-wkv@x.test";
        account(me);
        // Removing levels puts every kingdom building back at level 1 for this test.
        kingdom().put("ownerUid", uid(me)).remove("levels");
        // The kingdom gets 5000 of each resource with production counted from now, so no extra
        // output is added before the upgrade.
        kingdom().put("resources", new JSONObject().put("food", 5000).put("wood", 5000).put("stone", 5000).put("iron", 5000)).put("producedMs", System.currentTimeMillis());
        Activity a = kingdomScreen(null);
        // As the owner, the screen stays open and launches no other screen.
        assertNull(nextStarted());
        describedStart(a.getWindow().getDecorView(), "المخزن الملكي • المستوى 1").performClick();
        settle(400);
        // The building tap first shows a confirmation whose positive button opens the upgrade
        // card.
        positive();
        assertTrue(all(dialog()), all(dialog()).contains("المخزن الملكي من المستوى 1 إلى 2"));
        press(dialog(), "بدء الترقية");
        // The upgrade creates a levels object with the storehouse key at level 2, read right after
        // the press.
        assertEquals(2, kingdom().getJSONObject("levels").getInt("academyLevel"));
        assertEquals("🏘 بدأت ترقية مبنى/حقل المملكة بنجاح.", toast());
        assertNotNull(describedStart(a.getWindow().getDecorView(), "المخزن الملكي • المستوى 2"));
        // Gives the shared kingdom back to no owner, so later tests start with it unowned.
        kingdom().put("ownerUid", "");
    }

    @Test
    public void kingdomVillageOffScreenStopsItsTimerTick() throws Exception {
        String me = "cj-wkt@x.test";
        account(me);
        kingdom().put("ownerUid", uid(me));
        try {
            // Reads the screen's private village scene.
            WorldKingdomCityScene scene = (WorldKingdomCityScene) field(kingdomScreen(null), "villageScene");
            ((ViewGroup) scene.getParent()).removeView(scene);
            scene.render(new JSONObject().put("level", 1));
            // A detached scene must leave no pending tick callback on its handler.
            assertFalse(((android.os.Handler) field(scene, "clock")).hasCallbacks((Runnable) field(scene, "tick")));
        } finally {
            kingdom().put("ownerUid", "");
        }
    }

    @Test
    public void kingdomArmyPageMarchesToAttackThenReinforcesAndWithdraws() throws Exception {
        String me = "cj-wka@x.test";
        account(me);
        JSONObject wk = kingdom(), pvp = (JSONObject) field(((Map<?, ?>) field(server().world, "servers")).get("s1"), "pvp");
        // A deep copy through JSON text, used in finally to restore every key this test changes.
        JSONObject saved = new JSONObject(wk.toString());
        // The kingdom is made unowned, already unlocked, and garrisoned by a single infantry unit,
        // so a 30-strong attack can take it.
        wk.put("ownerUid", "").put("unlocksAt", "2020-01-01T00:00:00Z").put("npcInfantry", 1).put("npcArchers", 0).put("npcCavalry", 0).put("npcArtillery", 0);
        long[] army = (long[]) field(player(me), "army");
        army[0] = 30;
        // A one-second march lets each arrival come due within the 1.1 s sleeps below.
        pvp.put("marchSeconds", 1);
        try {
            Activity a = kingdomScreen("army");
            View root = a.getWindow().getDecorView();
            press(root, "كل الجيش المتاح");
            // The all-troops button fills the infantry field with all 30 units at home.
            assertEquals("30", ((EditText) field(a, "inf")).getText().toString());
            press(root, "هجوم واحتلال المملكة");
            press(dialog(), "تأكيد");
            assertTrue(all(a), all(a).contains("⚔ تم إرسال الهجوم • الوصول خلال 00:01"));
            // Ownership does not change until the march arrives.
            assertEquals("", wk.optString("ownerUid"));
            Thread.sleep(1100);
            // Reopening the page after the arrival time makes new requests, after which the server
            // records the player as owner.
            root = (a = kingdomScreen("army")).getWindow().getDecorView();
            assertEquals(uid(me), wk.optString("ownerUid"));
            assertTrue(all(a), all(a).contains("قوات عائدة • قرية ملك cj-wka"));
            // Waits for the survivors' return march to end before sending reinforcements.
            Thread.sleep(1100);
            ((EditText) field(a, "inf")).setText("12");
            press(root, "إرسال تعزيزات إلى المملكة");
            press(dialog(), "تأكيد");
            // Sending 12 of 30 leaves 18 at home at once.
            assertEquals(18, army[0]);
            assertTrue(all(a), all(a).contains("تعزيزات قادمة • قرية ملك cj-wka"));
            Thread.sleep(1100);
            root = (a = kingdomScreen("army")).getWindow().getDecorView();
            // The arrived reinforcements fill 12 of the 1000 reinforcement capacity.
            assertTrue(all(a), all(a).contains("القوة 130") && all(a).contains("سعة التعزيز 12 / 1000"));
            press(root, "كل قواتي هنا");
            press(root, "سحب القوات المختارة إلى قريتها");
            press(dialog(), "تأكيد");
            // Withdrawing starts a march back, so the home count stays 18 until it arrives.
            assertEquals(18, army[0]);
            Thread.sleep(1100);
            kingdomScreen("army");
            // After arrival the 12 are back home: 18 + 12 = 30.
            assertEquals(30, army[0]);
        } finally {
            // Writes back every key of the saved copy. Keys added by the test and absent from the
            // copy stay, except the player's own_ entry removed next.
            for (java.util.Iterator<String> k = saved.keys(); k.hasNext(); ) { String key = k.next(); wk.put(key, saved.get(key)); }
            wk.put("ownerUid", "").remove("own_" + uid(me));
            pvp.put("marchSeconds", 60);
        }
    }

    @Test
    public void kingdomArmyPageListsTheKingdomsAndRecallsAMarch() throws Exception {
        String me = "cj-wkr@x.test";
        account(me);
        // A moving garrison march of 5 infantry owned by the player, due in 60 s. It is added
        // straight into the server's movement list.
        JSONObject march = new JSONObject().put("id", "wk-m-1").put("server", "s1").put("kind", "world_garrison").put("status", "moving").put("uid", uid(me))
                .put("sourceVillageName", "قرية ملك cj-wkr").put("troops", new JSONObject().put("infantry", 5)).put("departMs", System.currentTimeMillis()).put("arriveMs", System.currentTimeMillis() + 60_000).put("seconds", 60);
        @SuppressWarnings("unchecked") List<JSONObject> movements = (List<JSONObject>) field(server().world, "movements");
        movements.add(march);
        try {
            Activity a = kingdomScreen("army");
            android.widget.Spinner picker = (android.widget.Spinner) field(a, "picker");
            // The picker lists exactly one kingdom.
            assertEquals(1, picker.getAdapter().getCount());
            assertTrue(String.valueOf(picker.getAdapter().getItem(0)), String.valueOf(picker.getAdapter().getItem(0)).contains("مملكة العالم"));
            View root = a.getWindow().getDecorView();
            assertTrue(all(a), all(a).contains("تعزيزات قادمة • قرية ملك cj-wkr"));
            press(root, "استدعاء القوات");
            press(dialog(), "استدعاء");
            // Recalling a moving march switches its status to returning on the server.
            assertEquals("returning", march.optString("status"));
            assertTrue(all(a), all(a).contains("قوات عائدة • قرية ملك cj-wkr"));
        } finally {
            // Takes the injected march out of the shared movement list whatever the outcome.
            movements.remove(march);
        }
    }

    @Test
    public void kingdomArmyPageRefusesAnEmptyTroopCount() throws Exception {
        account("cj-wke@x.test");
        Activity a = kingdomScreen("army");
        press(a.getWindow().getDecorView(), "هجوم واحتلال المملكة");
        // Attacking with no troop count entered shows an error dialog and sends nothing.
        assertTrue(all(dialog()).contains("حدد عدد القوات أولًا."));
    }

    @Test
    public void kingdomFarmUpgradesAFieldFromTheKingdomsOwnResources() throws Exception {
        String me = "cj-wkf@x.test";
        account(me);
        // Same setup as the village test: the player owns the kingdom, its levels are reset and it
        // holds 5000 of each resource.
        kingdom().put("ownerUid", uid(me)).remove("levels");
        kingdom().put("resources", new JSONObject().put("food", 5000).put("wood", 5000).put("stone", 5000).put("iron", 5000)).put("producedMs", System.currentTimeMillis());
        try {
            Activity a = open(new Intent(RuntimeEnvironment.getApplication(), WorldKingdomFarmActivity.class).putExtra("kingdomId", 1));
            assertTrue(all(a), all(a).contains("مملكة العالم • الموارد مستقلة عن قراك العادية"));
            tapUp(described(a.getWindow().getDecorView(), "الحديد"));
            assertTrue(all(dialog()), all(dialog()).contains("الحديد من المستوى 1 إلى 2"));
            press(dialog(), "بدء الترقية");
            assertEquals(2, kingdom().getJSONObject("levels").getInt("ironLevel"));
            assertTrue(all(a), all(a).contains("✅ بدأت الترقية بنجاح"));
            // The iron field's upgrade takes 180 wood from the kingdom's own stock, within 20 for
            // production in between.
            assertEquals(5000 - 180, kingdom().getJSONObject("resources").getLong("wood"), 20);        // the kingdom paid
            // The player's village wood stays at about its starting 5000.
            assertEquals(5000, ((long[]) field(player(me), "res"))[1], 20);                         // the village did not
            // After the upgrade the army page shows output of 1 per second for each level-1 field
            // and 2 for iron at level 2.
            assertTrue(all(kingdomScreen("army")), all(kingdomScreen("army")).contains("الإنتاج/ث — قمح 1 • خشب 1 • حجر 1 • حديد 2"));
        } finally {
            kingdom().put("ownerUid", "");
        }
    }

    @Test
    public void kingdomScreenLeavesForTheWinnerWhenTheSeasonHasEnded() throws Exception {
        account("cj-wks@x.test");
        Object s1 = ((Map<?, ?>) field(server().world, "servers")).get("s1");
        Field ended = s1.getClass().getDeclaredField("ended");
        ended.setAccessible(true);
        // Marks the first server's season as ended.
        ended.setBoolean(s1, true);
        try {
            Activity a = kingdomScreen("army");
            // Opening a kingdom page after the season's end starts the winner screen and finishes
            // the kingdom screen.
            assertEquals(SeasonWinnerActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertTrue(a.isFinishing());
        } finally {
            ended.setBoolean(s1, false);
        }
    }

    @Test
    public void worldMapFoundsANewVillageAndRenamesIt() throws Exception {
        String me = "cj-found@x.test";
        account(me);
        // Palace level 10 and 20000 of every resource are set so that all founding conditions are
        // met.
        setLevel(me, "b0", 10);
        java.util.Arrays.fill((long[]) field(player(me), "res"), 20000);
        WorldPvpActivity a = (WorldPvpActivity) open(new Intent(RuntimeEnvironment.getApplication(), WorldPvpActivity.class));
        settle(800);
        InteractiveWorldMapView map = (InteractiveWorldMapView) field(a, "map");
        @SuppressWarnings("unchecked") ArrayList<JSONObject> villages = (ArrayList<JSONObject>) field(map, "villages");
        JSONObject mine = null;
        // Keeps the last village flagged as the player's own.
        for (JSONObject v : villages) if (v.optBoolean("mine")) mine = v;
        // a free tile near my village, on screen, clear of the other villages' and the world kingdom's tap areas
        float clear = 100 * a.getResources().getDisplayMetrics().density;
        JSONObject spot = null;
        // Searches square rings of radius 3 to 11 around the player's village, each ring's
        // perimeter only. On the left and right edges dy steps by 1; elsewhere it steps by 2r,
        // visiting only the top and bottom rows. For r = 3, dx = 0 visits dy = -3 and dy = 3.
        for (int r = 3; spot == null && r < 12; r++) for (int dx = -r; spot == null && dx <= r; dx++) for (int dy = -r; spot == null && dy <= r; dy += (Math.abs(dx) == r ? 1 : 2 * r)) {
            JSONObject c = new JSONObject().put("x", mine.optInt("x") + dx).put("y", mine.optInt("y") + dy);
            android.graphics.PointF q = map.screenPoint(c);
            // A tile counts as free when it lies on the 0-100 grid, appears inside the map view,
            // is not on the world kingdom's tap area, and is at least 6 tiles from the point (50,
            // 50).
            boolean free = c.optInt("x") >= 0 && c.optInt("x") <= 100 && c.optInt("y") >= 0 && c.optInt("y") <= 100
                    && q.x > 0 && q.y > 0 && q.x < map.getWidth() && q.y < map.getHeight() && map.worldKingdomAtScreen(q.x, q.y) <= 0
                    && Math.hypot(c.optInt("x") - 50, c.optInt("y") - 50) >= 6;
            // It must also be over 100 dp on screen and over 2.5 tiles on the grid from every
            // village.
            for (JSONObject v : villages) { android.graphics.PointF o = map.screenPoint(v); free &= Math.hypot(o.x - q.x, o.y - q.y) > clear && Math.hypot(v.optInt("x") - c.optInt("x"), v.optInt("y") - c.optInt("y")) > 2.5; }
            if (free) spot = c;
        }
        assertNotNull(spot);
        android.graphics.PointF pt = map.screenPoint(spot);
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap on the free tile.
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, pt.x, pt.y, 0));
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, pt.x, pt.y, 0));
        settle(900);
        assertNotNull("no card; " + toast(), ShadowDialog.getLatestDialog());
        View card = dialog();
        assertTrue(all(card), all(card).contains("✓ كل الشروط مكتملة"));
        EditText name = viewOf(card, EditText.class, 0);
        name.setText("قرية النهر");
        press(card, "🏳  تأسيس القرية");
        settle(600);
        List<?> mineNow = (List<?>) field(player(me), "villages");
        // Founding adds a second village to the player's list.
        assertEquals(2, mineNow.size());
        assertEquals("قرية النهر", ((JSONObject) mineNow.get(1)).optString("villageName"));
        settle(600);
        JSONObject founded = null;
        // Reads the map's village list again, since founding may have replaced it.
        for (JSONObject v : (ArrayList<JSONObject>) field(map, "villages")) if ("قرية النهر".equals(v.optString("villageName"))) founded = v;
        assertNotNull(founded);
        // the new village on the map: its own, not the capital, so its title renames it
        map.focusVillage(founded);
        settle(300);
        pt = map.screenPoint(founded);
        t = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, pt.x, pt.y, 0));
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, pt.x, pt.y, 0));
        settle(600);
        TextView title = (TextView) field(a, "targetTitle");
        // Tapping a village the player owns that is not the capital gives a title marked for
        // renaming.
        assertEquals("✎ قرية النهر", title.getText().toString());
        title.performClick();
        settle(400);
        viewOf(dialog(), EditText.class, 0).setText("قرية الجبل");
        positive();
        // The rename reaches the server's record of the second village.
        assertEquals("قرية الجبل", ((JSONObject) mineNow.get(1)).optString("villageName"));
        assertEquals("✓ تم تعديل اسم القرية", toast());
    }

    @Test
    public void cityLayoutPolisherPlacesTheBuildingsOnTheRing() throws Exception {
        Activity a = start("cj-polish@x.test", ModularCityActivity.class);
        tick(600);
        View root = (View) building(a, "القصر الملكي").getParent();
        // The ring's scale comes from the shorter side of the buildings' parent.
        int base = Math.min(root.getWidth(), root.getHeight());
        android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) building(a, "القصر الملكي").getLayoutParams();
        // For example, a base of 400 px gives a palace width of round(156.0) = 156.
        assertEquals(Math.round(0.390f * base), lp.width);
        // The margin centres the frame at 50.2% of the width. With a 400 px root and a width of
        // 156: round(200.8 - 78) = 123.
        assertEquals(Math.round(root.getWidth() * 0.502f - lp.width / 2f), lp.leftMargin);
    }

    @Test
    public void armyAccountingLineSumsHomeAwayAndTraining() throws Exception {
        String me = "cj-acct@x.test";
        account(me);
        ((long[]) field(player(me), "army"))[1] = 7;
        // The controller is kept so the activity can be paused and resumed after it is shown.
        org.robolectric.android.controller.ActivityController<ArmyActivity> c = org.robolectric.Robolectric.buildActivity(ArmyActivity.class).setup();
        Activity a = c.get();
        // the system shows the window (Robolectric leaves its visibility GONE), then the screen resumes again
        Object root = a.getWindow().getDecorView().getParent();
        java.lang.reflect.Method show = root.getClass().getDeclaredMethod("dispatchAppVisibility", boolean.class);
        show.invoke(root, true);
        tick(300);
        // The pause and resume run after the window is shown, so the resumed screen works with a
        // visible window.
        c.pause().resume();
        settle(800);
        tick(300);
        String shown = all(a);
        // The archers' line sums home, away and training: 7 + 0 + 0 = 7.
        assertTrue(shown, shown.contains("الرماة: 7 + 0 + 0 = 7"));
        // The total line sums every unit type the same way.
        assertTrue(shown, shown.contains("المجموع: داخل 7 • خارج 0 • تدريب 0 = 7"));
    }

    @Test
    public void decorativeLayersStayOutOfTheWayOfTheTaps() throws Exception {
        Activity a = start("cj-deco@x.test", ModularCityActivity.class);
        View root = a.getWindow().getDecorView();
        assertNotNull(viewOf(root, KingdomWaterAnimationView.class, 0));
        View effects = viewOf(root, AnimatedCityEffectsView.class, 0);
        // The effects overlay must be neither clickable nor focusable, so taps reach the buildings
        // beneath it.
        assertFalse(effects.isClickable() || effects.isFocusable());
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        // Draws the whole window into a bitmap, so every decorative layer runs its drawing code
        // once in this test.
        root.draw(new android.graphics.Canvas(b));
        // The building tap must still land after the decorative layers have drawn.
        tapBuilding(a, "نقطة التجمع");
        click(dialog(), "فتح المبنى");
        assertEquals(RallyPointActivity.class.getName(), nextStarted().getComponent().getClassName());
        Activity farm = open(new Intent(a, FarmActivity.class));
        // The farm's effects overlay is likewise not clickable.
        assertFalse(viewOf(farm.getWindow().getDecorView(), AnimatedFarmEffectsView.class, 0).isClickable());
    }
}
