/*
 * Drives the game's world map, PvP, rally point, report and season screens under Robolectric
 * against the server object from server(). That server's in-memory world is read and changed
 * through reflection to arrange state that the screens can't set quickly. Each test registers
 * players with player(), and the last one registered stays signed in. It then opens activities,
 * finds views by their visible text, clicks or taps them, and lets posted work and requests finish
 * with settle() or later() before checking both screen text and the world. The map and the "s1"
 * PvP settings are shared by every test, so changed settings are restored in finally blocks and
 * leaveTheMap removes this class's players.
 */
package com.mivovex;

import static com.mivovex.GameStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the world map, PvP, rally point, reports and seasons, run against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class WorldJobsTest {

    // ---------------------------------------------------------------- helpers

    /** Registers a player on the stand-in's first server; the session ends up with this account. */
    private static void player(String email) throws Exception {
        server();
        // Calling player() for two accounts in a row leaves the second one signed in, and the
        // tests use that order to choose who acts.
        signIn(email);
        // The snapshot request goes out with the new session's token, so each registration is
        // followed by a first state request made as that account.
        post(BackendConfig.GAME_STATE_URL, new JSONObject().put("action", "snapshot"));
    }

    private static JSONObject post(String url, JSONObject body) throws Exception {
        // A one-slot array lets the anonymous callback hand the body out. It is read straight
        // after postJsonDirect returns, so this helper depends on the callback having run by then.
        // A fail reply becomes an IllegalStateException that ends the test.
        String[] reply = new String[1];
        BackendHttp.postJsonDirect(url, body.toString(), ServerSession.token(), new BackendHttp.Callback() {
            @Override public void ok(String b) { reply[0] = b; }
            @Override public void fail(String m) { throw new IllegalStateException(m); }
        });
        return new JSONObject(reply[0]);
    }

    /** The stand-in's in-memory player of an account on the first server (arranging state the game can't set quickly). */
    private static Object world(String email) throws Exception {
        Object w = server().world;
        // Holds the world's monitor while reading its players map, the same lock that clear and
        // leaveTheMap take.
        synchronized (w) {
            // A match needs both the email and the server key "s1", so an account that also plays
            // on other servers still resolves to its first-server player.
            for (Object p : ((Map<?, ?>) get(w, "players")).values())
                if (email.equals(field(field(p, "acc"), "email")) && "s1".equals(field(p, "server"))) return p;
        }
        throw new AssertionError("no player " + email);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not at its superclasses,
        // so the field must be declared there.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * The array returned is the one the player holds, so writes such as army(email)[0] = 30 change
     * the server's army directly. Slot 0 is what dispatch_v2 sends as infantry, and slot 1 is what
     * support sends as archers.
     */
    private static long[] army(String email) throws Exception { return (long[]) field(world(email), "army"); }

    private static List<String> texts(View v) { return GameStart.texts(v, new ArrayList<>()); }
    private static String all(View v) { return String.join("\n", texts(v)); }
    private static String all(Activity a) { return all(a.getWindow().getDecorView()); }
    /**
     * Fails the test when no dialog has been shown. Because the latest dialog is used, dialog()
     * points at a confirmation dialog as soon as one opens over another.
     */
    private static View dialog() { Dialog d = ShadowDialog.getLatestDialog(); assertNotNull(d); return d.getWindow().getDecorView(); }

    /** The first visible text that is exactly this, else the first that holds it. */
    private static View find(View v, String text) {
        // Runs two passes, so an exact label anywhere wins over an earlier text that only contains
        // the words. For example, a bare "حذف" confirmation button is picked over a list button
        // whose label begins with the same word.
        View exact = find(v, text, true);
        return exact != null ? exact : find(v, text, false);
    }

    private static View find(View v, String text, boolean exact) {
        // A view that is GONE or INVISIBLE cuts off its whole subtree, so texts inside a hidden
        // card are never returned.
        if (v.getVisibility() != View.VISIBLE) return null;
        // EditText is skipped so that a value typed into a field can't be taken for a label.
        if (v instanceof TextView && !(v instanceof EditText)) {
            String t = ((TextView) v).getText().toString().trim();
            if (exact ? t.equals(text) : t.contains(text)) return v;
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text, exact);
            if (f != null) return f;
        }
        return null;
    }

    private static void click(View root, String text) throws Exception {
        View v = find(root, text);
        // The failure message lists every text under root, so a missing label shows what was
        // actually on screen.
        assertNotNull("no «" + text + "» in\n" + all(root), v);
        v.performClick();
        // The 600 ms settle lets the click's requests and posts finish before the next step reads
        // anything.
        settle(600);
    }

    private static <T> T get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
        // assigns the result, not here.
        @SuppressWarnings("unchecked") T t = (T) f.get(o);
        return t;
    }

    private static void tap(View v, float x, float y) throws Exception {
        // Both events share downTime t, and the up follows 50 ms later at the same point with no
        // move between them. The map therefore gets a tap, not a drag.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(800);
    }

    /** Moves a village in the stand-in's world to a tile well away from every other village (many tests share the map). */
    private static void clear(JSONObject village) throws Exception {
        // The village being moved is skipped by reference (v != village), so its own old spot
        // never blocks it.
        List<JSONObject> others = new ArrayList<>();
        synchronized (server().world) {
            for (Object p : ((Map<?, ?>) get(server().world, "players")).values())
                if ("s1".equals(field(p, "server"))) for (Object v : (List<?>) field(p, "villages")) if (v != village) others.add((JSONObject) v);
        }
        // Candidates are odd coordinates from 3 to 97. A spot is taken when it lies at least 15
        // from the centre (50,50) and at least 5 from every other village. For example, (3,3) is
        // about 66.5 from the centre, so it is chosen when no village lies within 5 of it.
        for (int x = 3; x <= 97; x += 2) for (int y = 3; y <= 97; y += 2) {
            // The ring of radius 15 around (50,50) is kept clear, and
            // worldKingdomOpensFromTheMapOnceUnlocked taps there.
            if (Math.hypot(x - 50, y - 50) < 15) continue;
            boolean free = true;
            for (JSONObject v : others) free &= Math.hypot(v.optInt("x") - x, v.optInt("y") - y) >= 5;
            // The JSONObject changed here is the one held in the player's village list, so the map
            // loads the new x and y.
            if (free) { village.put("x", x).put("y", y); return; }
        }
        throw new AssertionError("the map is full");
    }

    @SuppressWarnings("unchecked")
    private static JSONObject home(String email) throws Exception { return ((List<JSONObject>) field(world(email), "villages")).get(0); }

    /** Opens the world map as the game does and taps the given player's village on it. */
    private static WorldPvpActivity mapAt(String targetEmail) throws Exception {
        // The target is moved before the activity opens, so the map loads it at its new spot.
        if (targetEmail != null) clear(home(targetEmail));
        WorldPvpActivity a = (WorldPvpActivity) open(new Intent(RuntimeEnvironment.getApplication(), WorldPvpActivity.class));
        settle(800);
        if (targetEmail != null) {
            InteractiveWorldMapView map = get(a, "map");
            String uid = (String) field(field(world(targetEmail), "acc"), "uid");
            JSONObject village = null;
            // Looks the target up by uid in the map's own village list, not in the server's. If
            // several villages match, the last one is kept.
            for (JSONObject v : WorldJobsTest.<ArrayList<JSONObject>>get(map, "villages")) if (uid.equals(v.optString("uid"))) village = v;
            assertNotNull(village);
            // Focusing first brings the village on screen, so the point from screenPoint falls
            // inside the view.
            map.focusVillage(village);
            settle(300);
            PointF p = map.screenPoint(village);
            tap(map, p.x, p.y);
        }
        return a;
    }

    /** The stand-in's PvP settings of a server (marchSeconds, scoutGoldCost). */
    private static JSONObject pvp(String key) throws Exception {
        Object w = server().world;
        Map<?, ?> servers = get(w, "servers");
        // The returned object is the live settings object, so put() changes PvP for every test
        // until the value is put back.
        return get(servers.get(key), "pvp");
    }

    /** Gives the player a second village through the stand-in's own village maker. */
    @SuppressWarnings("unchecked")
    private static JSONObject secondVillage(String email) throws Exception {
        Object w = server().world, p = world(email);
        java.lang.reflect.Method m = null;
        // Finds newVillage by name alone, keeping the last declared method with that name. It is
        // invoked with the player, a village name and false.
        for (java.lang.reflect.Method x : w.getClass().getDeclaredMethods()) if (x.getName().equals("newVillage")) m = x;
        m.setAccessible(true);
        JSONObject v = (JSONObject) m.invoke(w, p, "قرية الجنوب", false);
        ((List<JSONObject>) field(p, "villages")).add(v);
        clear(v);
        return v;
    }

    /** The stand-in's own store of one of the player's villages (its resources, home troops, levels). */
    private static Object store(String email, JSONObject village) throws Exception { return ((Map<?, ?>) field(world(email), "stores")).get(village.optLong("villageId")); }

    private static String uid(String email) throws Exception { return (String) field(field(world(email), "acc"), "uid"); }

    /** A fought battle: the attacker (signed in last) sends infantry through the stand-in's pvp endpoint and it arrives. */
    private static void battle(String attacker, String defender) throws Exception {
        player(defender);
        player(attacker);
        // Puts 30 infantry in slot 0 so that the dispatch of 30 below fits the army.
        army(attacker)[0] = 30;
        // A one-second march means the 1100 ms sleep ends just after arrival.
        pvp("s1").put("marchSeconds", 1);
        try {
            post(BackendConfig.PVP_COMMAND_URL, new JSONObject().put("action", "dispatch_v2").put("targetUid", uid(defender)).put("infantry", 30));
            Thread.sleep(1100);
            // The snapshot is asked for after the arrival time, still as the attacker, who stays
            // signed in for the caller.
            post(BackendConfig.GAME_STATE_URL, new JSONObject().put("action", "snapshot"));
        } finally {
            // Put back in finally so a failed request can't leave other tests with a one-second
            // march.
            pvp("s1").put("marchSeconds", 60);
        }
    }

    /** Lets the main looper's clock run on (delayed posts: ticks, enhancers), then settles the network. */
    private static void later(long ms) throws Exception {
        // idleFor moves the main looper's clock on by ms and runs the delayed posts that fall due
        // in that window, such as repeating ticks. The requests they start then get settle(600).
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        settle(600);
    }

    private static void type(Activity a, String field, String value) throws Exception {
        EditText e = get(a, field);
        // Only sets the text. The screen reads it when its button is pressed, so no click is
        // needed here.
        e.setText(value);
    }

    /** The stand-in's map is shared by every test class: this class's players leave it as they found it. */
    @After
    public void leaveTheMap() throws Exception {
        Object w = server().world;
        synchronized (w) {
            // Removing through the iterator lets players be deleted while the map is walked. Only
            // emails starting with "wj-", the prefix of every account in this class, are removed.
            java.util.Iterator<?> it = ((Map<?, ?>) get(w, "players")).values().iterator();
            while (it.hasNext()) if (((String) field(field(it.next(), "acc"), "email")).startsWith("wj-")) it.remove();
        }
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void worldMapCentresOnMineZoomsAndPans() throws Exception {
        // b is registered only so the map holds another village. a is registered last and is the
        // viewer.
        player("wj-map-b@x.test");
        player("wj-map-a@x.test");
        WorldPvpActivity a = mapAt(null);
        InteractiveWorldMapView map = get(a, "map");
        JSONObject mine = null;
        // The viewer's own village is the entry flagged mine in the map's list.
        for (JSONObject v : WorldJobsTest.<ArrayList<JSONObject>>get(map, "villages")) if (v.optBoolean("mine")) mine = v;
        assertNotNull(mine);
        assertEquals(mine.optDouble("x"), map.getCenterX(), 0.01);
        // The coordinate label uses one decimal, and Locale.US makes the decimal point a dot. For
        // example, x 42 and y 17 give "X 42.0  •  Y 17.0".
        assertTrue(all(a), all(a).contains(String.format(java.util.Locale.US, "X %.1f  •  Y %.1f", mine.optDouble("x"), mine.optDouble("y"))));
        double span = map.getVisibleSpan();
        // The "+" button zooms in, which the smaller visible span shows.
        click(a.getWindow().getDecorView(), "+");
        assertTrue(map.getVisibleSpan() < span);
        long t = SystemClock.uptimeMillis();
        float cx = map.getWidth() / 2f, cy = map.getHeight() / 2f;
        // Drags from the middle by 200 px right and down in two moves. The map follows the finger,
        // so its centre x ends below the home village's x.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, cx + 60, cy + 60, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, cx + 200, cy + 200, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, cx + 200, cy + 200, 0));
        assertTrue(map.getCenterX() < mine.optDouble("x"));
        // 1900 ms of clock lets the label catch up with the new centre and lets the map's loading
        // flag clear.
        later(1900);
        assertTrue(all(a), all(a).contains(String.format(java.util.Locale.US, "X %.1f  •  Y %.1f", map.getCenterX(), map.getCenterY())));
        assertFalse(WorldJobsTest.<Boolean>get(a, "mapLoading"));
    }

    @Test
    public void protectedTargetCountsDownAndCannotBeAttacked() throws Exception {
        player("wj-prot-b@x.test");
        player("wj-prot-a@x.test");
        Object b = world("wj-prot-b@x.test");
        Field until = b.getClass().getDeclaredField("protectedUntil");
        until.setAccessible(true);
        // Protection ends 90 000 ms from now.
        until.set(b, System.currentTimeMillis() + 90_000L);
        WorldPvpActivity a = mapAt("wj-prot-b@x.test");
        // After about 1.1 s the tick has run and roughly 88.9 s remain, shown as about 00:01:28.
        // Only the 00:01: prefix is checked, which covers anything from 60 to 119 seconds.
        later(1100);
        TextView available = get(a, "available");
        String first = available.getText().toString();
        assertTrue(first, first.startsWith("🛡 اللاعب تحت حماية اللاعب الجديد\nمتبقي على انتهاء الحماية: 00:01:"));
        // A protected target's card offers no attack button at all.
        assertNull(find(a.getWindow().getDecorView(), "هجوم"));
        // The protection tick stays posted on mapHandler to count the next seconds.
        assertTrue(WorldJobsTest.<android.os.Handler>get(a, "mapHandler").hasCallbacks(get(a, "protectionTick")));
    }

    @Test
    public void attackWithCannonsDamagesTheChosenBuildingUntilItsNextUpgrade() throws Exception {
        player("wj-atk-b@x.test");
        player("wj-atk-a@x.test");
        // Slot 0 gets 40 infantry and slot 3 gets 2, which the screen's art field sends as
        // cannons.
        army("wj-atk-a@x.test")[0] = 40;
        army("wj-atk-a@x.test")[3] = 2;
        WorldPvpActivity a = mapAt("wj-atk-b@x.test");
        View root = a.getWindow().getDecorView();
        assertTrue(all(a), all(a).contains("مشاة 40"));
        // The fill-all button copies the whole 40 into the infantry field.
        click(root, "الكل");
        assertEquals("40", ((EditText) get(a, "inf")).getText().toString());
        type(a, "art", "2");
        click(root, "هجوم");
        assertTrue(all(dialog()), all(dialog()).contains("اختر المبنى المستهدف"));
        List<View> spinners = new ArrayList<>();
        collect(dialog(), spinners, android.widget.Spinner.class);
        // Position 2 of the first spinner is the building checked here at level 1, and selecting
        // it makes that building the target.
        assertEquals("الثكنة الملكية — المستوى 1", ((android.widget.Spinner) spinners.get(0)).getItemAtPosition(2));
        ((android.widget.Spinner) spinners.get(0)).setSelection(2);
        click(dialog(), "إطلاق");
        assertTrue(all(dialog()), all(dialog()).contains("مدافع الطرفين تتقابل"));
        pvp("s1").put("marchSeconds", 1);
        try {
            click(dialog(), "إرسال الهجوم");
            // All four slots are zero straight after sending, so troops leave home at dispatch,
            // including the 2 cannons.
            assertArrayEquals(new long[]{0, 0, 0, 0}, army("wj-atk-a@x.test"));
            Thread.sleep(1100);
        } finally {
            pvp("s1").put("marchSeconds", 60);
        }
        // Logs in as the defender so the reports screen and the gold upgrade act for that account.
        ServerSession.saveAuth(RuntimeEnvironment.getApplication(), post(BackendConfig.AUTH_LOGIN_URL, new JSONObject().put("email", "wj-atk-b@x.test").put("password", "secret123")));
        Activity r = open(new Intent(RuntimeEnvironment.getApplication(), ReportsActivity.class));
        click(r.getWindow().getDecorView(), "المعارك");
        ((View) find(r.getWindow().getDecorView(), "اضغط لفتح التقرير").getParent()).performClick();
        settle(600);
        // The defender's report names the hit building and its drop from level 1 to 0.
        assertTrue(all(dialog()), all(dialog()).contains("الثكنة الملكية") && all(dialog()).contains("من المستوى 1 إلى 0"));
        BuildingDamageView.sync(r, null);
        settle(600);
        assertTrue(new BuildingDamageView(r, "b2").isDamaged());
        // An upgrade paid with gold on b2 ends the damage, which the second sync confirms.
        post(BackendConfig.GAME_CORE_URL, new JSONObject().put("action", "upgrade_with_gold").put("targetKey", "b2"));
        BuildingDamageView.sync(r, null);
        settle(600);
        assertFalse(new BuildingDamageView(r, "b2").isDamaged());
    }

    @Test
    public void attackWithoutTroopsOrBeyondTheArmyShowsWhy() throws Exception {
        player("wj-few-b@x.test");
        player("wj-few-a@x.test");
        army("wj-few-a@x.test")[0] = 5;
        WorldPvpActivity a = mapAt("wj-few-b@x.test");
        View root = a.getWindow().getDecorView();
        // Pressing attack with no counts shows a prompt on the screen itself, and no dialog opens.
        click(root, "هجوم");
        assertTrue(all(a), all(a).contains("حدد عدد الجنود أولًا"));
        // Nine infantry against an army of five passes this first step and reaches the
        // confirmation. The send is refused there, and the army keeps its 5.
        type(a, "inf", "9");
        click(root, "هجوم");
        click(dialog(), "إرسال الهجوم");
        settle(600);
        assertTrue(all(dialog()), all(dialog()).contains("عدد الجنود أكبر من جيشك المتاح"));
        assertEquals(5, army("wj-few-a@x.test")[0]);
    }

    @Test
    public void searchJumpsToCoordinatesOrOpensThePlayer() throws Exception {
        player("wj-find-b@x.test");
        home("wj-find-b@x.test").put("villageName", "حصن الشمال");     // not found by name on the page: the whole map is searched
        player("wj-find-a@x.test");
        WorldPvpActivity a = mapAt(null);
        InteractiveWorldMapView map = get(a, "map");
        EditText search = get(a, "search");
        // The search bar is the search field's grandparent. The view right after the bar in its
        // parent is the toggle that shows it.
        View bar = (View) search.getParent().getParent();
        ViewGroup root = (ViewGroup) bar.getParent();
        root.getChildAt(root.indexOfChild(bar) + 1).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The go button is the second child of the search field's row.
        View go = ((ViewGroup) search.getParent()).getChildAt(1);
        // An empty search only shows a prompt.
        go.performClick();
        assertTrue(all(a), all(a).contains("اكتب اسم اللاعب أو الإحداثيات"));
        // The two numbers are split by an Arabic comma, and the map centres exactly on (35, 62).
        search.setText("35،62");
        go.performClick();
        settle(300);
        assertEquals(35, map.getCenterX(), 0.01);
        assertEquals(62, map.getCenterY(), 0.01);
        // A part of the owner's name finds the player, and their card opens with the village name
        // and owner line.
        search.setText("wj-find-b");
        go.performClick();
        settle(600);
        assertTrue(all(a), all(a).contains("قرية حصن الشمال"));
        assertTrue(all(a), all(a).contains("ملك wj-find-b  •  X"));
    }

    @Test
    public void supportMovesTroopsToOnesOtherVillage() throws Exception {
        player("wj-sup-a@x.test");
        // Slot 1 gets 12 archers before the second village is made.
        army("wj-sup-a@x.test")[1] = 12;
        JSONObject south = secondVillage("wj-sup-a@x.test");
        pvp("s1").put("marchSeconds", 1);
        try {
            WorldPvpActivity a = mapAt(null);
            InteractiveWorldMapView map = get(a, "map");
            JSONObject v = null;
            // The second village is found in the map's list by its villageId.
            for (JSONObject x : WorldJobsTest.<ArrayList<JSONObject>>get(map, "villages")) if (x.optLong("villageId") == south.optLong("villageId")) v = x;
            map.focusVillage(v);
            settle(300);
            PointF p = map.screenPoint(v);
            tap(map, p.x, p.y);
            View root = a.getWindow().getDecorView();
            // Tapping one's own other village shows the reinforcement buttons rather than an
            // attack.
            assertNotNull(all(a), find(root, "تعزيز موارد"));
            type(a, "arch", "12");
            click(root, "تعزيز قوات");
            click(dialog(), "إرسال الدعم");
            // Slot 1 is empty as soon as the support is sent.
            assertEquals(0, army("wj-sup-a@x.test")[1]);
            // 1200 ms outlasts the one-second march, and the snapshot follows.
            settle(1200);
            post(BackendConfig.GAME_STATE_URL, new JSONObject().put("action", "snapshot"));
            assertEquals(0, army("wj-sup-a@x.test")[1]);
            // The 12 archers now sit in the second village's store, while the home army stays at
            // 0.
            assertEquals(12, ((long[]) field(store("wj-sup-a@x.test", south), "army"))[1]);
        } finally {
            pvp("s1").put("marchSeconds", 60);
        }
    }

    @Test
    public void resourceTransferSendsToOnesOtherVillage() throws Exception {
        player("wj-res-a@x.test");
        JSONObject south = secondVillage("wj-res-a@x.test");
        WorldPvpActivity a = mapAt(null);
        InteractiveWorldMapView map = get(a, "map");
        JSONObject v = null;
        for (JSONObject x : WorldJobsTest.<ArrayList<JSONObject>>get(map, "villages")) if (x.optLong("villageId") == south.optLong("villageId")) v = x;
        map.focusVillage(v);
        settle(300);
        PointF p = map.screenPoint(v);
        tap(map, p.x, p.y);
        // Drains the started-activity queue so the next nextStarted() returns what this click
        // starts.
        while (nextStarted() != null) { }
        click(a.getWindow().getDecorView(), "تعزيز موارد");
        Intent next = nextStarted();
        assertEquals(ResourceTransferActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(south.optLong("villageId"), next.getLongExtra("target_village_id", 0));
        assertEquals("قرية الجنوب", next.getStringExtra("target_village_name"));
        Activity t = open(next);
        settle(600);
        assertTrue(all(t), all(t).contains("اختر الكمية"));
        // The second amount field is set to 700 before sending.
        WorldJobsTest.<EditText[]>get(t, "amountInputs")[1].setText("700");
        click(t.getWindow().getDecorView(), "إرسال تعزيز الموارد");
        click(dialog(), "إرسال");
        // The second resource in the target village's store must end within 30 of 700.
        assertEquals(700, ((long[]) field(store("wj-res-a@x.test", south), "res"))[1], 30);
    }

    @Test
    public void scoutWithGoldRevealsTheTargetAndTheAdWaitsForAnAd() throws Exception {
        player("wj-sct-b@x.test");
        // The defender gets 7 in slot 2 so the scout report has something to show.
        army("wj-sct-b@x.test")[2] = 7;
        player("wj-sct-a@x.test");
        ServerUiConfig.applyBootstrap(RuntimeEnvironment.getApplication(), post(BackendConfig.GAME_BOOTSTRAP_URL, new JSONObject().put("action", "bootstrap")));   // as the start does
        WorldPvpActivity a = mapAt("wj-sct-b@x.test");
        click(a.getWindow().getDecorView(), "استطلاع");
        settle(600);
        View d = dialog();
        // The scout dialog shows a starting balance of 100 gold.
        assertTrue(all(d), all(d).contains("رصيدك الحالي: 100 ذهب"));
        // The ad option is still preparing while the gold option can already be used.
        assertNotNull(all(d), find(d, "جاري تجهيز الإعلان"));
        click(d, "استطلاع بـ");
        settle(400);
        assertTrue(all(dialog()), all(dialog()).contains("فرسان 7"));
        long price = pvp("s1").getLong("scoutGoldCost");
        assertTrue(all(dialog()), all(dialog()).contains("تم خصم " + price + " ذهب"));
        // The price is read from the live settings, and gold must drop from 100 by exactly that
        // amount.
        assertEquals(100 - price, (long) (Long) field(world("wj-sct-a@x.test"), "gold"));
    }

    @Test
    public void cardTitleOpensThePlayersProfile() throws Exception {
        player("wj-prof-b@x.test");
        player("wj-prof-a@x.test");
        WorldPvpActivity a = mapAt("wj-prof-b@x.test");
        while (nextStarted() != null) { }
        ((View) get(a, "targetTitle")).performClick();
        Intent next = nextStarted();
        assertEquals(PlayerProfileActivity.class.getName(), next.getComponent().getClassName());
        // Only checks that the target's uid appears somewhere in the extras' string form, not
        // under which key.
        assertTrue(next.getExtras().toString(), next.getExtras().toString().contains((String) field(field(world("wj-prof-b@x.test"), "acc"), "uid")));
    }

    @Test
    public void allianceLeaderMarksAndCancelsATargetOnTheMap() throws Exception {
        player("wj-ally-b@x.test");
        player("wj-ally-a@x.test");
        // The signed-in attacker creates the alliance, and the test then acts as its leader.
        post(BackendConfig.SOCIAL_CORE_URL, new JSONObject().put("action", "alliance_create").put("name", "حلف الخرائط"));
        WorldPvpActivity a = mapAt("wj-ally-b@x.test");
        click(a.getWindow().getDecorView(), "🎯 تحديد كهدف للتحالف");
        click(dialog(), "تحديد الهدف");
        settle(600);
        // Confirming the mark closes the target card.
        assertEquals(View.GONE, WorldJobsTest.<View>get(a, "targetCard").getVisibility());
        a = mapAt("wj-ally-b@x.test");
        // Reopening the map on the same target shows the mark as target #1.
        assertTrue(all(a), all(a).contains("🎯 هدف #1 هجوم"));
        click(a.getWindow().getDecorView(), "🎯 هدف التحالف #1 — هجوم");
        click(dialog(), "إلغاء الهدف");
        settle(600);
        // After cancelling, the card offers the mark button again.
        assertTrue(all(a), all(a).contains("🎯 تحديد كهدف للتحالف"));
    }

    @Test
    public void tappingAnEmptyTileFoundsAVillageAndMakesItActive() throws Exception {
        player("wj-new-a@x.test");
        Object me = world("wj-new-a@x.test");
        @SuppressWarnings("unchecked") Map<String, Integer> levels = (Map<String, Integer>) field(me, "levels");
        // Gives b0 level 5 and 20 000 of each resource so that founding can go ahead.
        levels.put("b0", 5);
        java.util.Arrays.fill((long[]) field(me, "res"), 20000);
        clear(home("wj-new-a@x.test"));                                          // room around it on the shared map
        WorldPvpActivity a = mapAt(null);
        InteractiveWorldMapView map = get(a, "map");
        // emptySpot makes the tap land on an empty tile, which opens the founding card.
        int[] spot = emptySpot(map);
        PointF at = map.screenPoint(new JSONObject().put("x", spot[0]).put("y", spot[1]));
        tap(map, at.x, at.y);
        View card = dialog();
        assertTrue(all(card), all(card).contains("X " + spot[0] + "  •  Y " + spot[1]));
        click(card, "🏳  تأسيس القرية");
        settle(800);
        @SuppressWarnings("unchecked") List<JSONObject> mine = (List<JSONObject>) field(me, "villages");
        assertEquals(2, mine.size());
        // The new village becomes the active one.
        assertEquals(mine.get(1).optLong("villageId"), ActiveVillage.id(a));
        JSONObject[] state = new JSONObject[1];
        // The state returned by this snapshot belongs to the active village, so its villageId and
        // buildings are the new village's.
        SupabaseGameApi.core("snapshot", new JSONObject(), new SupabaseGameApi.Callback() {
            @Override public void ok(JSONObject r) { state[0] = r.optJSONObject("state"); }
            @Override public void fail(String m) { throw new IllegalStateException(m); }
        });
        settle(600);
        assertEquals(mine.get(1).optLong("villageId"), state[0].getLong("villageId"));
        assertEquals(1, state[0].getJSONObject("buildings").getInt("b0"));
        // The new village's b0 starts at 1 while the player's own levels map keeps 5.
        assertEquals(5, (int) levels.get("b0"));
    }

    /** A tile on screen, well away from every village and from the world kingdom. */
    private static int[] emptySpot(InteractiveWorldMapView map) throws Exception {
        ArrayList<JSONObject> vs = get(map, "villages");
        for (int x = 0; x <= 100; x++) for (int y = 0; y <= 100; y++) {
            PointF p = map.screenPoint(new JSONObject().put("x", x).put("y", y));
            // Only tiles drawn inside the middle 70% of the view are kept. For example, with a 400
            // px wide map, x must fall between 60 and 340 px, so the tap can't land on an edge.
            if (p.x < map.getWidth() * .15f || p.x > map.getWidth() * .85f || p.y < map.getHeight() * .15f || p.y > map.getHeight() * .85f) continue;
            if (Math.hypot(x - 50, y - 50) < 15) continue;
            boolean free = true;
            // Needs 6 tiles of room from every village the map knows, one more than clear() asks.
            for (JSONObject v : vs) free &= Math.hypot(v.optInt("x") - x, v.optInt("y") - y) >= 6;
            if (free) return new int[]{x, y};
        }
        throw new AssertionError("no free tile");
    }

    @Test
    public void worldKingdomOpensFromTheMapOnceUnlocked() throws Exception {
        player("wj-wk-a@x.test");
        Map<?, ?> servers = get(server().world, "servers");
        JSONObject wk = get(servers.get("s1"), "worldKingdom");
        // The original unlock time is kept so finally can put it back.
        String unlocks = wk.getString("unlocksAt");
        WorldPvpActivity a = mapAt(null);
        InteractiveWorldMapView map = get(a, "map");
        assertFalse(map.isWorldKingdomUnlocked());
        map.focusCoordinates(50, 50);
        settle(300);
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        // While locked, tapping the centre at (50,50) only shows a toast.
        assertEquals("🔒 مملكة العالم لم تفتح بعد", ShadowToast.getTextOfLatestToast());
        // Sets the unlock one minute in the past as an ISO-8601 instant, and a freshly opened map
        // reads it as unlocked.
        wk.put("unlocksAt", java.time.Instant.ofEpochMilli(System.currentTimeMillis() - 60_000).toString());
        try {
            a = mapAt(null);
            map = get(a, "map");
            assertTrue(map.isWorldKingdomUnlocked());
            map.focusCoordinates(50, 50);
            settle(300);
            while (nextStarted() != null) { }
            tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
            Intent next = nextStarted();
            assertEquals(WorldKingdomActivity.class.getName(), next.getComponent().getClassName());
            // The kingdom opens with id 1 on its army page.
            assertEquals(1, next.getIntExtra("kingdomId", 0));
            assertEquals("army", next.getStringExtra("kingdomPage"));
        } finally {
            wk.put("unlocksAt", unlocks);
        }
    }

    @Test
    public void attackNotificationOpensTheMapWithItsQuickReports() throws Exception {
        VpsNotificationPoller.stop(); // the background poll would fetch the attacker's own report while the attacker is signed in
        battle("wj-qr-a@x.test", "wj-qr-b@x.test");
        ServerSession.saveAuth(RuntimeEnvironment.getApplication(), post(BackendConfig.AUTH_LOGIN_URL, new JSONObject().put("email", "wj-qr-b@x.test").put("password", "secret123")));
        // One poll run by hand, with the defender now signed in.
        VpsNotificationPoller.pollOnce(RuntimeEnvironment.getApplication());
        android.app.Notification n = EconomyJobsTest.posted((android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE), "تقرير معركة");
        // Opens the activity saved in the notification's pending intent, and that activity in turn
        // starts the map.
        open(shadowOf(n.contentIntent).getSavedIntent());
        Intent next = nextStarted();
        assertEquals(WorldPvpActivity.class.getName(), next.getComponent().getClassName());
        open(next);
        settle(600);
        View d = dialog();
        // The map opens with the quick reports dialog already showing the battle result.
        assertTrue(all(d), all(d).contains("تقارير المملكة"));
        assertTrue(all(d), all(d).contains("⚔ نتيجة المعركة"));
    }

    @Test
    public void reportsScreenOpensABattleMarksItReadAndAttacksAgain() throws Exception {
        // battle() leaves the attacker signed in, so these are the attacker's reports.
        battle("wj-rep-a@x.test", "wj-rep-b@x.test");
        Activity r = open(new Intent(RuntimeEnvironment.getApplication(), ReportsActivity.class));
        View root = r.getWindow().getDecorView();
        assertTrue(all(r), all(r).contains("عدد التقارير: 1"));
        click(root, "المعارك");
        ((View) find(root, "اضغط لفتح التقرير").getParent()).performClick();
        settle(600);
        View d = dialog();
        // The attacker's report shows a victory.
        assertTrue(all(d), all(d).contains("انتصار"));
        settle(600);
        assertFalse(all(r), all(r).contains("جديد •"));
        // The server also has the report marked read once it was opened.
        assertFalse(post(BackendConfig.SOCIAL_CORE_URL, new JSONObject().put("action", "reports_all")).getJSONArray("battles").getJSONObject(0).getBoolean("unread"));
        while (nextStarted() != null) { }
        // Attacking again opens the attack order screen aimed at the defender in attack mode.
        click(d, "⚔ هجوم مرة أخرى");
        Intent next = nextStarted();
        assertEquals(AttackOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid("wj-rep-b@x.test"), next.getStringExtra("target_uid"));
        assertEquals("attack", next.getStringExtra("mode"));
    }

    @Test
    public void reportsScreenDeletesTheSelectedReports() throws Exception {
        battle("wj-del-a@x.test", "wj-del-b@x.test");
        Activity r = open(new Intent(RuntimeEnvironment.getApplication(), ReportsActivity.class));
        View root = r.getWindow().getDecorView();
        // The first press enters selection mode. Selecting all then makes the button show the
        // count (1) before the confirmation.
        click(root, "حذف المحدد");
        click(root, "تحديد الكل");
        click(root, "حذف المحدد (1)");
        click(dialog(), "حذف");
        settle(600);
        assertTrue(all(r), all(r).contains("لا توجد تقارير في هذا القسم"));
        assertEquals(0, post(BackendConfig.SOCIAL_CORE_URL, new JSONObject().put("action", "reports_all")).getJSONArray("battles").length());
    }

    @Test
    public void reportNamesFollowThePlayersCurrentNames() throws Exception {
        battle("wj-name-a@x.test", "wj-name-b@x.test");
        Object b = field(world("wj-name-b@x.test"), "acc");
        Field nick = b.getClass().getDeclaredField("nickname");
        nick.setAccessible(true);
        // The defender's nickname is changed after the battle.
        nick.set(b, "الملك المعاد تسميته");
        Activity r = open(new Intent(RuntimeEnvironment.getApplication(), ReportsActivity.class));
        // Two rounds of clock and network give the list time to load and redraw.
        later(300);
        later(400);
        assertTrue(all(r), all(r).contains("الملك المعاد تسميته"));
    }

    @Test
    public void attackOrderScreenSendsSupportToAPlayer() throws Exception {
        player("wj-ord-b@x.test");
        player("wj-ord-a@x.test");
        army("wj-ord-a@x.test")[2] = 6;
        Activity o = open(new Intent(RuntimeEnvironment.getApplication(), AttackOrderActivity.class)
                .putExtra("target_uid", uid("wj-ord-b@x.test")).putExtra("target_name", "ملك wj-ord-b").putExtra("mode", "attack"));
        View root = o.getWindow().getDecorView();
        assertTrue(all(o), all(o).contains("فرسان 6"));
        // The screen is opened in attack mode and switched to support here.
        click(root, "تعزيز قوات بدلًا من الهجوم");
        click(root, "إرسال الدعم");
        // Sending with no count only shows a prompt.
        assertTrue(all(o), all(o).contains("حدد عدد الجنود أولًا"));
        EditText cav = WorldJobsTest.<EditText[]>get(o, "inputs")[2];
        cav.setText("6");
        click(root, "إرسال الدعم");
        assertTrue(all(dialog()), all(dialog()).contains("القوات ستبقى هناك كتعزيزات دفاعية"));
        click(dialog(), "إرسال الدعم");
        settle(600);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("تم إرسال الدعم"));
        // A successful send closes the screen, and slot 2 is emptied.
        assertTrue(o.isFinishing());
        assertEquals(0, army("wj-ord-a@x.test")[2]);
    }

    @Test
    public void rallyPointCountsDownAMarchAndCallsItBack() throws Exception {
        player("wj-ral-b@x.test");
        player("wj-ral-a@x.test");
        army("wj-ral-a@x.test")[0] = 10;
        post(BackendConfig.PVP_COMMAND_URL, new JSONObject().put("action", "dispatch_v2").put("targetUid", uid("wj-ral-b@x.test")).put("infantry", 10));
        // Moves the attacker's departure back by 25 000 ms, as if the march had already been on
        // the way for 25 s.
        for (JSONObject m : WorldJobsTest.<List<JSONObject>>get(server().world, "movements")) if (m.optString("uid").equals(uid("wj-ral-a@x.test"))) m.put("departMs", m.getLong("departMs") - 25_000);   // 25 s on the way
        Activity r = open(new Intent(RuntimeEnvironment.getApplication(), RallyPointActivity.class));
        View root = r.getWindow().getDecorView();
        click(root, "التحركات");
        assertTrue(all(r), all(r).contains("هجوم جارٍ على ملك wj-ral-b"));
        assertTrue(all(r), all(r).contains("الوصول بعد 01:00"));
        click(root, "↩ استدعاء الجيش قبل الوصول");
        click(dialog(), "استدعاء");
        settle(600);
        assertTrue(all(r), all(r).contains("قوات عائدة إلى المملكة"));
        // The return count-down is checked only up to "00:2", so any value in the twenties of
        // seconds passes.
        assertTrue(all(r), all(r).contains("في طريق العودة • الوصول بعد 00:2"));
    }

    @Test
    public void rallyPointSendsPartOfAStationedReinforcementHome() throws Exception {
        player("wj-part-b@x.test");
        player("wj-part-a@x.test");
        army("wj-part-a@x.test")[1] = 10;
        pvp("s1").put("marchSeconds", 1);
        try {
            // Ten archers reach the defender in one second and stay there as stationed
            // reinforcement.
            post(BackendConfig.PVP_COMMAND_URL, new JSONObject().put("action", "support").put("targetUid", uid("wj-part-b@x.test")).put("archers", 10));
            Thread.sleep(1100);
        } finally {
            pvp("s1").put("marchSeconds", 60);
        }
        Activity r = open(new Intent(RuntimeEnvironment.getApplication(), RallyPointActivity.class));
        View root = r.getWindow().getDecorView();
        click(root, "صادرة");
        assertTrue(all(r), all(r).contains("متمركزة"));
        click(root, "سحب جزء من قواتي");
        View d = dialog();
        List<EditText> inputs = new ArrayList<>();
        collect(d, inputs, EditText.class);
        // The second input in layout order is filled, since collect() walks the tree depth-first
        // in child order.
        inputs.get(1).setText("30");
        click(d, "إرجاع المختار");
        // Asking for 30 out of the 10 stationed is refused.
        assertTrue(all(dialog()), all(dialog()).contains("أكبر من الموجود"));
        inputs.get(1).setText("4");
        // Returning 4 leaves 6 archers stationed, which the rally point's status confirms.
        click(d, "إرجاع المختار");
        settle(600);
        JSONObject sent = post(BackendConfig.RALLY_POINT_URL, new JSONObject().put("action", "status")).getJSONArray("sent").getJSONObject(0);
        assertEquals(6, sent.getJSONObject("troops").getLong("archers"));
        assertTrue(sent.getBoolean("stationed"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> void collect(View v, List<T> out, Class<? extends View> type) {
        // Visits each view before its children, so the list keeps the on-screen order of the
        // matching views.
        if (type.isInstance(v)) out.add((T) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out, type);
    }

    @Test
    public void seasonWinnerScreenShowsTheWinnerAndTheHallListsPastSeasons() throws Exception {
        player("wj-season-a@x.test");
        Map<?, ?> servers = get(server().world, "servers");
        Object s1 = servers.get("s1");
        @SuppressWarnings("unchecked") List<JSONObject> history = (List<JSONObject>) field(s1, "history");
        JSONObject past = new JSONObject().put("seasonNumber", 0).put("winnerName", "ملك الماضي").put("allianceName", "حلف القدماء");
        // ended, winnerName and endedAt are private fields of the server entry, so they are opened
        // by reflection.
        Field ended = s1.getClass().getDeclaredField("ended"), winner = s1.getClass().getDeclaredField("winnerName"), at = s1.getClass().getDeclaredField("endedAt");
        ended.setAccessible(true); winner.setAccessible(true); at.setAccessible(true);
        history.add(past);
        // The season is marked ended an hour ago with a winner, and a past season is added to the
        // history list.
        ended.set(s1, true); winner.set(s1, "ملك wj-season-a"); at.set(s1, System.currentTimeMillis() - 3_600_000L);
        try {
            Activity w = open(new Intent(RuntimeEnvironment.getApplication(), SeasonWinnerActivity.class));
            // Two seconds of clock let the screen load the winner and start its count-down to the
            // next season.
            later(2000);
            assertTrue(all(w), all(w).contains("الفائز بمملكة العالم: ملك wj-season-a"));
            assertTrue(all(w), all(w).contains("يبدأ الموسم الجديد بعد:"));
            while (nextStarted() != null) { }
            click(w.getWindow().getDecorView(), "قاعة الفاتحين");
            Activity h = open(nextStarted());
            assertTrue(all(h), all(h).contains("👑 ملك الماضي"));
        } finally {
            // Restores the season fields and removes the added history entry even when an
            // assertion fails.
            ended.set(s1, false); winner.set(s1, "");
            history.remove(past);
        }
    }
}
