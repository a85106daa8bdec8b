/*
 * Drives the game's social screens under Robolectric: alliance hub, voice war council, mailbox and
 * private chat, compose, player and public alliance pages, rankings and avatars. Each test seeds
 * server state with direct JSON posts and then clicks through the real activities. Two layers of
 * helpers do the work: player, as and cmd create accounts and send actions with a session token,
 * while screen, find, click, type, press and pick find views by visible text or hint and act on
 * them. Every action that can post work ends in settle. The app's session belongs to whichever
 * player was last registered or passed to signInAs, so screens open as that player.
 */
package com.mivovex;

import static com.mivovex.GameStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The social jobs (alliance, war council, mail, chat, profiles, rankings), each run through its screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class SocialJobsTest {

    /** Registers a player on the stand-in (its state made there), signs it in, and returns {uid, token, session reply}. */
    static String[] player(String email) throws Exception {
        // Runs GameStart's server() before the register post; every player is created through
        // here, so it runs once per registered player.
        server();
        String name = "ملك " + email.substring(0, email.indexOf('@'));
        // A one-element array lets the anonymous callback hand back the body. reply[0] is read
        // right after the post, so the callback must already have run when postJsonDirect returns.
        String[] reply = new String[1];
        // Registers with an empty token because no session exists yet. fail throws, so a rejected
        // registration stops the test with the server's message.
        BackendHttp.postJsonDirect(BackendConfig.AUTH_REGISTER_URL, new JSONObject().put("email", email).put("password", "secret123").put("nickname", name).toString(), "", new BackendHttp.Callback() {
            @Override public void ok(String b) { reply[0] = b; }
            @Override public void fail(String m) { throw new IllegalStateException(m); }
        });
        JSONObject r = new JSONObject(reply[0]);
        // Layout of the result: p[0] is the uid, p[1] is the session token that as() sends, and
        // p[2] is the whole reply that signInAs stores.
        String[] p = {r.getJSONObject("account").getString("uid"), r.getJSONObject("session").getString("token"), reply[0]};
        // One authenticated call as the new player before the app session is switched to it; its
        // reply is dropped.
        as(p, new JSONObject().put("action", "unread_counts"));
        // Signing in last makes the newest registered player the app's session user. Tests that
        // register several players call signInAs again to choose who the screens belong to.
        signInAs(p);
        return p;
    }

    /**
     * Stores the full register reply (p[2]) through ServerSession.saveAuth; ServerSession.uid()
     * and the screens opened afterwards read this session.
     */
    static void signInAs(String[] p) throws Exception { ServerSession.saveAuth(RuntimeEnvironment.getApplication(), new JSONObject(p[2])); }

    /** One SOCIAL_CORE_URL call as the given player. */
    static JSONObject as(String[] p, JSONObject body) throws Exception { return as(p, BackendConfig.SOCIAL_CORE_URL, body); }

    /**
     * Uses the same one-element-array pattern with p[1] as the bearer. The reply body must parse
     * as a JSON object, and a parse error or a fail callback becomes an IllegalStateException.
     */
    static JSONObject as(String[] p, String url, JSONObject body) throws Exception {
        JSONObject[] reply = new JSONObject[1];
        BackendHttp.postJsonDirect(url, body.toString(), p[1], new BackendHttp.Callback() {
            @Override public void ok(String b) { try { reply[0] = new JSONObject(b); } catch (Exception e) { throw new IllegalStateException(e); } }
            @Override public void fail(String m) { throw new IllegalStateException(m); }
        });
        return reply[0];
    }

    /**
     * Builds an action body from alternating key/value arguments. For example,
     * cmd("alliance_invite", "uid", u) gives {"action":"alliance_invite","uid":u}. Values keep
     * their type, so a long village id stays numeric. An odd count overruns the array, and a
     * non-String key fails the cast.
     */
    static JSONObject cmd(String action, Object... kv) throws Exception {
        JSONObject o = new JSONObject().put("action", action);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /**
     * Opens the activity class with a bare intent and no extras, as the current session user.
     */
    static Activity screen(Class<? extends Activity> c) throws Exception { return open(new Intent(RuntimeEnvironment.getApplication(), c)); }

    /**
     * Joins every collected text with newlines, so a label and its value in adjacent views read as
     * one string like "الأعضاء\n1/50", which the assertions rely on.
     */
    static String shown(View root) { return String.join("\n", texts(root, new ArrayList<>())); }
    static String shown(Activity a) { return shown(a.getWindow().getDecorView()); }

    /** The last visible view whose text is s, else the last whose text contains s. */
    static <T extends View> T find(View v, Class<T> type, String s) {
        // The exact pass comes first so that a short label such as "قبول" or "إرسال" does not land
        // on a longer text that merely contains it. The contains pass is only a fallback.
        T exact = find(v, type, s, true);
        return exact != null ? exact : find(v, type, s, false);
    }

    /**
     * Depth-first search that keeps the last match, because every later hit in a child overwrites
     * the earlier one. The view must be both the requested type and a TextView.
     */
    static <T extends View> T find(View v, Class<T> type, String s, boolean exact) {
        T hit = null;
        // A view that is INVISIBLE or GONE ends the search for its whole subtree, so hidden rows
        // and buttons can never be found or clicked.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(v) && v instanceof TextView) {
            TextView t = (TextView) v;
            // An EditText is matched by its hint, not its typed content, which lets type() find a
            // field by placeholder. A null hint becomes the string "null".
            String text = t instanceof EditText ? String.valueOf(t.getHint()) : t.getText().toString();
            if (exact ? text.equals(s) : text.contains(s)) hit = type.cast(v);
        }
        // Children are visited in order and a hit from any child replaces the current one, so the
        // deepest-last match in the tree wins.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { T h = find(((ViewGroup) v).getChildAt(i), type, s, exact); if (h != null) hit = h; }
        return hit;
    }

    /** Picks an item of the latest list dialog. */
    static void pick(int item) throws Exception {
        // The latest dialog must be an AlertDialog built with a list. item is an adapter position,
        // and the row view is built through getView so the item listener receives a real row.
        android.widget.ListView l = ((AlertDialog) dialog()).getListView();
        l.performItemClick(l.getAdapter().getView(item, null, l), item, item);
        settle(1200);
    }

    /**
     * Fails with the whole screen text in the message when nothing matches, so a broken label
     * shows what was actually displayed.
     */
    static <T extends View> T find(Activity a, Class<T> type, String s) {
        T v = find(a.getWindow().getDecorView(), type, s);
        assertNotNull("no " + type.getSimpleName() + " «" + s + "» in:\n" + shown(a), v);
        return v;
    }

    /** Clicks the view labelled so, or the row holding it. */
    static void click(Activity a, String label) throws Exception {
        // Climbs from the matched text to the nearest ancestor with a click listener, such as a
        // member row whose name TextView has none. If nothing has a listener, the climb stops at
        // the decor view, whose parent is not a View.
        View v = find(a, TextView.class, label);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle(1200);
    }

    /**
     * Only sets the text; nothing is settled, and the value is read when the next click submits
     * the form.
     */
    static void type(Activity a, String hint, String text) { find(a, EditText.class, hint).setText(text); }

    /**
     * The most recently shown dialog, which may already be dismissed. The helpers read it right
     * after the click that opened it.
     */
    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    /** What the latest dialog shows, its title and message included. */
    static String dialogText() {
        // Title and message of an AlertDialog are appended from the shadow as well, so callers can
        // search them with one contains check even if they also appear in the scanned views.
        String s = shown(dialog().getWindow().getDecorView());
        if (dialog() instanceof AlertDialog) s += "\n" + shadowOf((AlertDialog) dialog()).getTitle() + "\n" + shadowOf((AlertDialog) dialog()).getMessage();
        return s;
    }

    /** Presses the button labelled s in the latest dialog. */
    static void press(String s) throws Exception {
        // Searches only the dialog's own view tree, so a same-labelled button on the activity
        // behind it is never pressed by mistake.
        View b = find(dialog().getWindow().getDecorView(), TextView.class, s);
        assertNotNull("no «" + s + "» in dialog:\n" + shown(dialog().getWindow().getDecorView()), b);
        b.performClick();
        settle(1200);
    }

    /** Lets the main looper's clock run on by ms (delayed posts fire), then settles. */
    static void later(long ms) throws Exception {
        // idleFor moves the paused main looper's clock forward and runs every task due within that
        // span. For example, later(10_500) carries the clock past a poll scheduled within the next
        // 10.5 s.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        settle(800);
    }

    /**
     * String.valueOf turns "no toast yet" into the text "null", so assertEquals reports a readable
     * mismatch instead of failing on null.
     */
    static String toast() { return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); }

    // ------------------------------------------------------------------ alliance

    static Activity alliance() throws Exception { return screen(AllianceActivity.class); }

    /**
     * A player with no alliance creates one from the hub form. They become its only member and its
     * leader, and the role catalog and voice council sections appear.
     */
    @Test
    public void allianceCreateShowsTheHubWithRoleCatalog() throws Exception {
        player("al-create@x.test");
        Activity a = alliance();
        assertTrue(shown(a).contains("أنت بدون تحالف"));
        type(a, "اسم التحالف", "فرسان الشمال");
        type(a, "وصف قصير", "نحمي الحدود");
        click(a, "إنشاء التحالف");
        String s = shown(a);
        // "الأعضاء\n1/50" and "رتبتك\nالقائد" are label/value pairs from adjacent views, joined by
        // shown()'s newline.
        assertTrue(s, s.contains("فرسان الشمال") && s.contains("نحمي الحدود") && s.contains("الأعضاء\n1/50") && s.contains("رتبتك\nالقائد"));
        assertTrue(s, s.contains("الرتب والصلاحيات") && s.contains("مجلس الحرب الصوتي"));
    }

    /**
     * A two-letter name is refused before creation, and the minimum-length message appears in a
     * dialog.
     */
    @Test
    public void allianceNameTooShortShowsItsMessage() throws Exception {
        player("al-short@x.test");
        Activity a = alliance();
        type(a, "اسم التحالف", "اب");
        click(a, "إنشاء التحالف");
        assertTrue(dialogText().contains("اسم التحالف يجب أن يكون 3 أحرف على الأقل."));
    }

    /**
     * The leader creates the alliance through the API. The joiner is registered last, so the hub
     * opens as the joiner, whose screen lists alliances in a spinner.
     */
    @Test
    public void joinRequestFromTheServerListReachesTheLeader() throws Exception {
        String[] lead = player("al-jlead@x.test");
        as(lead, cmd("alliance_create", "name", "حراس الوادي"));
        player("al-joiner@x.test");
        Activity a = alliance();
        Spinner sp = firstSpinner(a.getWindow().getDecorView());
        // Every item whose text starts with the alliance name is selected in turn, so the last
        // such item stays selected. Items may carry more text after the name.
        for (int i = 0; i < sp.getCount(); i++) if (String.valueOf(sp.getItemAtPosition(i)).startsWith("حراس الوادي")) sp.setSelection(i);
        click(a, "إرسال طلب الانضمام");
        assertEquals("تم تنفيذ الأمر", toast());
        JSONObject st = as(lead, cmd("alliance_state_full"));
        // ServerSession.uid() is the joiner's uid because the joiner was the last player signed
        // in.
        assertEquals(ServerSession.uid(), st.getJSONArray("joinRequests").getJSONObject(0).getString("uid"));
    }

    /**
     * Returns the first Spinner in depth-first order. Unlike find, it does not skip hidden views.
     */
    static Spinner firstSpinner(View v) {
        if (v instanceof Spinner) return (Spinner) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { Spinner s = firstSpinner(((ViewGroup) v).getChildAt(i)); if (s != null) return s; }
        return null;
    }

    /**
     * The asker registers before the leader, and the request is sent through the API. The leader
     * then sees it on the hub and accepts it, turning the request row into a member row.
     */
    @Test
    public void leaderAcceptsAJoinRequest() throws Exception {
        String[] asker = player("al-asker@x.test");
        String[] lead = player("al-rlead@x.test");
        as(lead, cmd("alliance_create", "name", "نسور الرمال"));
        String id = as(lead, cmd("alliance_state_full")).getJSONObject("alliance").getString("alliance_id");
        as(asker, cmd("alliance_join_request", "allianceId", id));
        signInAs(lead);
        Activity a = alliance();
        // A pending request row shows "طلب من: " followed by the asker's nickname.
        assertTrue(shown(a).contains("طلب من: ملك al-asker"));
        click(a, "قبول");
        String s = shown(a);
        // Member rows are prefixed with "• ", the member count rises from 1/50 to 2/50, and no
        // request rows remain.
        assertTrue(s, s.contains("• ملك al-asker") && s.contains("الأعضاء\n2/50") && !s.contains("طلب من:"));
    }

    /** A player who leads a new alliance of that name. */
    static String[] leader(String email, String alliance) throws Exception {
        String[] p = player(email);
        as(p, cmd("alliance_create", "name", alliance));
        return p;
    }

    /**
     * Reads the caller's alliance id from the full alliance state. The caller must belong to an
     * alliance, otherwise getJSONObject throws.
     */
    static String allianceId(String[] p) throws Exception { return as(p, cmd("alliance_state_full")).getJSONObject("alliance").getString("alliance_id"); }

    /**
     * The leader picks a player through the searchable dialog and sends an invite. Both profile
     * views then report the pending relationship.
     */
    @Test
    public void inviteAPickedPlayer() throws Exception {
        String[] guest = player("al-guest@x.test");
        String[] lead = leader("al-ilead@x.test", "ذئاب الجبل");
        Activity a = alliance();
        click(a, "اختر لاعبًا من السيرفر ▼");
        EditText search = find(dialog().getWindow().getDecorView(), EditText.class, "ابحث باسم اللاعب");
        // A search text that matches no nickname shows the empty-result line inside the dialog.
        search.setText("لا أحد بهذا الاسم");
        assertTrue(dialogText().contains("لا يوجد لاعب مطابق"));
        search.setText("al-guest");
        press("ملك al-guest");
        // After the pick, the selector label becomes the chosen nickname followed by "   ▼".
        assertTrue(shown(a).contains("ملك al-guest   ▼"));
        click(a, "إضافة اللاعب");
        press("إرسال الدعوة");
        assertEquals("تم تنفيذ الأمر", toast());
        // Seen from the invited guest, the leader's profile reports canRequestJoin as true once
        // the invite exists.
        assertTrue(as(guest, BackendConfig.PLAYER_PROFILE_URL, new JSONObject().put("uid", lead[0])).getJSONObject("allianceRelationship").getBoolean("canRequestJoin"));
        signInAs(lead);
        // Seen from the leader, the guest's profile reports invitePending.
        assertTrue(as(lead, BackendConfig.PLAYER_PROFILE_URL, new JSONObject().put("uid", guest[0])).getJSONObject("allianceRelationship").getBoolean("invitePending"));
    }

    /**
     * Sending with an empty field shows a validation dialog. A typed message is then sent, and the
     * chat shows it under the sender's nickname instead of the empty-chat line.
     */
    @Test
    public void allianceChatSendsAndShowsTheMessage() throws Exception {
        leader("al-chat@x.test", "رسل الصحراء");
        Activity a = alliance();
        click(a, "إرسال إلى التحالف");
        assertTrue(dialogText().contains("اكتب نص الرسالة قبل الإرسال."));
        type(a, "اكتب رسالة للتحالف…", "نهاجم عند الفجر");
        click(a, "إرسال إلى التحالف");
        assertEquals("تم إرسال الرسالة", toast());
        String s = shown(a);
        assertTrue(s, s.contains("ملك al-chat\nنهاجم عند الفجر") && !s.contains("لا توجد رسائل بعد"));
    }

    /**
     * Two players join the leader's alliance. The leader then makes one a war officer, removes the
     * other, and hands leadership to the first, becoming deputy.
     */
    @Test
    public void leaderSetsARoleHandsOverAndRemoves() throws Exception {
        String[] m1 = player("al-m1@x.test"), m2 = player("al-m2@x.test");
        String[] lead = leader("al-mlead@x.test", "سيوف النهر");
        String id = allianceId(lead);
        // For each member, the leader's invite comes first and the member's join call follows.
        // Later clicks rely on both players being members when the hub opens.
        for (String[] m : new String[][]{m1, m2}) { as(lead, cmd("alliance_invite", "uid", m[0])); as(m, cmd("alliance_request_join", "allianceId", id)); }
        signInAs(lead);
        Activity a = alliance();
        click(a, "• ملك al-m1");
        pick(2); // تعيين ضابط حرب
        assertTrue(shown(a).contains("ملك al-m1\nضابط حرب"));
        click(a, "• ملك al-m2");
        pick(6); // إزالة من التحالف
        press("إزالة");
        assertFalse(shown(a).contains("ملك al-m2"));
        // After the role change, the row is clicked by nickname alone, so find falls back to a
        // contains match on that row's text.
        click(a, "ملك al-m1");
        pick(5); // تسليم قيادة التحالف
        press("تسليم");
        String s = shown(a);
        // After the handover, the new leader's row reads "القائد" and the old leader's own role
        // reads "نائب القائد".
        assertTrue(s, s.contains("ملك al-m1\nالقائد") && s.contains("رتبتك\nنائب القائد"));
    }

    @Test
    public void editAllianceSavesNameAndDescription() throws Exception {
        leader("al-edit@x.test", "قلعة الريح");
        Activity a = alliance();
        click(a, "تعديل بيانات التحالف");
        View d = dialog().getWindow().getDecorView();
        find(d, EditText.class, "اسم التحالف").setText("قلعة العاصفة");
        find(d, EditText.class, "الوصف").setText("لا نستسلم");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(1200);
        String s = shown(a);
        assertTrue(s, s.contains("قلعة العاصفة") && s.contains("لا نستسلم"));
    }

    /** Closing the edit dialog with back, after typing in it, lets the page refresh again. */
    @Test
    public void editDialogClosedWithBackLetsThePageRefresh() throws Exception {
        String[] m1 = player("al-back-m@x.test");
        String[] lead = leader("al-back@x.test", "سيوف الفجر");
        as(lead, cmd("alliance_invite", "uid", m1[0]));
        as(m1, cmd("alliance_request_join", "allianceId", allianceId(lead)));
        signInAs(lead);
        Activity a = alliance();
        click(a, "تعديل بيانات التحالف");
        find(dialog().getWindow().getDecorView(), EditText.class, "اسم التحالف").requestFocus();
        // Lets the focus change take effect before the dialog is cancelled.
        settle(300);
        dialog().cancel();
        settle(800);
        click(a, "• ملك al-back-m");
        pick(2);
        assertTrue(shown(a), shown(a).contains("ملك al-back-m\nضابط حرب"));
    }

    /**
     * With a second member present, the leader's leave attempt only shows the leader rule. The
     * member can leave after confirming, which returns them to the no-alliance view.
     */
    @Test
    public void leavingAllianceAndTheLeaderRule() throws Exception {
        String[] m = player("al-leaver@x.test");
        String[] lead = leader("al-llead@x.test", "درع الشرق");
        as(lead, cmd("alliance_invite", "uid", m[0]));
        as(m, cmd("alliance_request_join", "allianceId", allianceId(lead)));
        signInAs(lead);
        Activity a = alliance();
        click(a, "مغادرة التحالف");
        assertTrue(dialogText().contains("لا يمكن للقائد المغادرة الآن"));
        // Switches the session to the member and reopens the hub as that player.
        signInAs(m);
        a = alliance();
        click(a, "مغادرة التحالف");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(1200);
        assertTrue(shown(a), shown(a).contains("أنت بدون تحالف"));
    }

    /**
     * Sets a scout target on an enemy village through the API. The hub shows the note, opens the
     * PvP map with the target in extras, and clears the target after confirmation.
     */
    @Test
    public void militaryTargetOpensTheMapAndCancels() throws Exception {
        String[] enemy = player("al-enemy@x.test");
        String[] lead = leader("al-tlead@x.test", "رماح الغرب");
        // Uses the id of the first village in the enemy's public profile as the target.
        long village = as(lead, BackendConfig.PLAYER_PROFILE_URL, new JSONObject().put("uid", enemy[0])).getJSONArray("villages").getJSONObject(0).getLong("id");
        as(lead, cmd("alliance_target_set", "targetVillageId", village, "type", "scout", "note", "بهدوء"));
        Activity a = alliance();
        assertTrue(shown(a).contains("تعليمات القيادة: بهدوء"));
        click(a, "فتح للاستطلاع");
        Intent map = nextStarted();
        assertEquals(WorldPvpActivity.class.getName(), map.getComponent().getClassName());
        // The map intent carries the village id and the action type under the alliance_target_
        // keys.
        assertEquals(village, map.getLongExtra("alliance_target_village_id", 0));
        assertEquals("scout", map.getStringExtra("alliance_target_action"));
        click(a, "إلغاء الهدف");
        press("إلغاء الهدف");
        assertTrue(shown(a).contains("لا يوجد هدف عسكري نشط الآن"));
    }

    // ------------------------------------------------------------------ war council

    static void grantMic() { shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO); }

    /**
     * The leader opens a ten-minute council, joins with the mic already granted, mutes, and
     * leaves. Each step changes the status text or the button label.
     */
    @Test
    public void warCouncilOpenJoinMuteAndLeave() throws Exception {
        leader("wc-lead@x.test", "مجلس النار");
        grantMic();
        Activity a = alliance();
        assertTrue(shown(a).contains("لا يوجد مجلس حرب مفتوح"));
        // Two lines of text sit in one view, so the exact match includes the newline.
        click(a, "فتح\n10 دقائق");
        assertTrue(shown(a).contains("مجلس الحرب مفتوح الآن"));
        click(a, "الانضمام");
        assertTrue(shown(a), shown(a).contains("متصل"));
        click(a, "كتم");
        // After muting, the button is relabelled to its unmute text.
        assertTrue(find(a, TextView.class, "فتح الصوت") != null);
        click(a, "خروج");
        String s = shown(a);
        assertTrue(s, s.contains("تم الخروج من مجلس الحرب") && s.contains("دخول المجلس"));
    }

    /**
     * The first join asks for the mic permission. The second reports that the mic is not allowed,
     * since the request got no answer. With the mic granted, a join reports that no council is
     * open.
     */
    @Test
    public void warCouncilClosedOrWithoutMicShowsWhy() throws Exception {
        String[] m = player("wc-member@x.test");
        String[] lead = leader("wc-lead2@x.test", "مجلس الثلج");
        as(lead, cmd("alliance_invite", "uid", m[0]));
        as(m, cmd("alliance_request_join", "allianceId", allianceId(lead)));
        signInAs(m);
        Activity a = alliance();
        click(a, "الانضمام");
        assertTrue(shadowOf(a).getLastRequestedPermission() != null);
        click(a, "الانضمام");
        assertTrue(shown(a).contains("الميكروفون غير مسموح"));
        grantMic();
        click(a, "الانضمام");
        assertTrue(shown(a), shown(a).contains("لا يوجد مجلس حرب صوتي مفتوح الآن"));
    }

    /**
     * With a council open, the reject broadcast cancels the invite notification without opening
     * anything. The accept broadcast starts the router with the war_council route, which opens the
     * hub already connected.
     */
    @Test
    public void warCouncilInviteDeclineAndAccept() throws Exception {
        String[] m = player("wc-invited@x.test");
        String[] lead = leader("wc-lead3@x.test", "مجلس الرعد");
        String id = allianceId(lead);
        as(lead, cmd("alliance_invite", "uid", m[0]));
        as(m, cmd("alliance_request_join", "allianceId", id));
        as(lead, BackendConfig.VOICE_URL, new JSONObject().put("action", "open").put("allianceId", id));
        signInAs(m);
        grantMic();
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Posts a blank notification under id 77, so that the reject action's removal of that id
        // can be observed.
        nm.notify(77, new android.app.Notification());
        app.sendBroadcast(new Intent(WarCouncilActionReceiver.ACTION_REJECT).setClass(app, WarCouncilActionReceiver.class).putExtra("notification_id", 77).putExtra("allianceId", id));
        settle(1200);
        assertNull(shadowOf(nm).getNotification(77));
        // A rejected invite must not start any activity.
        assertNull(nextStarted());
        app.sendBroadcast(new Intent(WarCouncilActionReceiver.ACTION_ACCEPT).setClass(app, WarCouncilActionReceiver.class).putExtra("allianceId", id).putExtra("inviteId", "i1"));
        settle(1200);
        Intent router = nextStarted();
        assertEquals("war_council", router.getStringExtra("route"));
        // Opening the router lets it start its next activity, which is taken and opened on the
        // next line.
        open(router);
        Activity a = open(nextStarted());
        assertTrue(a instanceof AllianceActivity);
        settle(1200);
        assertTrue(shown(a), find(a, TextView.class, "متصل") != null);
    }

    // ------------------------------------------------------------------ mail, chat, compose

    static void send(String[] from, String[] to, String subject, String body) throws Exception {
        // Sends one subject/body message from one player to another through the API.
        as(from, cmd("chat_send_subject", "peerUid", to[0], "subject", subject, "body", body));
    }

    /**
     * A received message shows the count, the sender, the subject and a new-item notice. Deleting
     * with nothing selected is refused with a toast. After select-all and confirmation, the
     * message is removed both on screen and on the server.
     */
    @Test
    public void mailboxListsBadgesAndDeletes() throws Exception {
        String[] me = player("mail-me@x.test");
        String[] peer = player("mail-peer@x.test");
        send(peer, me, "هدنة", "هل نتفق؟");
        signInAs(me);
        Activity a = screen(PrivateInboxActivity.class);
        String s = shown(a);
        assertTrue(s, s.contains("الرسائل (1)") && s.contains("ملك mail-peer") && s.contains("هدنة") && s.contains("لديك 1 عنصرًا جديدًا لم يُفتح"));
        click(a, "حذف المحدد");
        assertEquals("حدد عنصرًا واحدًا على الأقل", toast());
        click(a, "تحديد الكل");
        click(a, "حذف المحدد");
        press("حذف");
        assertEquals("تم الحذف من بريدك", toast());
        assertFalse(shown(a).contains("هدنة"));
        // Checks the server side too: the received list is empty after the delete.
        assertEquals(0, as(me, cmd("inbox_full")).getJSONArray("received").length());
    }

    /** A poll reload while rows are checked keeps them checked, so the delete still removes them. */
    @Test
    public void mailboxSelectionSurvivesThePoll() throws Exception {
        String[] me = player("mail-poll@x.test");
        String[] peer = player("mail-poll-peer@x.test");
        send(peer, me, "هدنة", "هل نتفق؟");
        signInAs(me);
        Activity a = screen(PrivateInboxActivity.class);
        click(a, "تحديد الكل");
        // 10.5 s of clock time lets at least one periodic reload run while the rows are checked.
        later(10_500);
        click(a, "حذف المحدد");
        assertNotNull(dialog());
        press("حذف");
        assertEquals("تم الحذف من بريدك", toast());
        assertEquals(0, as(me, cmd("inbox_full")).getJSONArray("received").length());
    }

    /**
     * The three shortcut buttons start the support, reports and compose activities.
     */
    @Test
    public void mailboxShortcutsOpenSupportReportsAndCompose() throws Exception {
        player("mail-short@x.test");
        Activity a = screen(PrivateInboxActivity.class);
        click(a, "مراسلة الدعم");
        assertEquals(GameAssistantActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(a, "التقارير");
        assertEquals(ReportsActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(a, "رسالة جديدة • اختيار لاعب من السيرفر");
        assertEquals(ComposeMessageActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * With 32 messages from one peer, the chat first shows 3 to 32. The older page brings in 1 and
     * 2 in ascending order. A reply, a report and a block follow, and the block is visible from
     * the peer's side.
     */
    @Test
    public void privateChatPagesRepliesBlocksAndReports() throws Exception {
        String[] me = player("chat-me@x.test");
        String[] peer = player("chat-peer@x.test");
        // Messages are numbered 1 to 32 under one subject, so a single inbox row opens the
        // conversation.
        for (int i = 1; i <= 32; i++) send(peer, me, "خطة", "رسالة " + i);
        signInAs(me);
        Activity inbox = screen(PrivateInboxActivity.class);
        click(inbox, "خطة");
        Intent chatIntent = nextStarted();
        assertEquals(peer[0], chatIntent.getStringExtra("peerUid"));
        Activity a = open(chatIntent);
        String s = shown(a);
        // The trailing newline keeps "رسالة 3\n" from matching "رسالة 30" to "رسالة 32". The
        // checks show that the first page holds 30 messages, from 3 to 32.
        assertTrue(s, s.contains("رسالة 32") && s.contains("رسالة 3\n") && !s.contains("رسالة 2\n"));
        click(a, "رسائل أقدم");
        s = shown(a);
        assertTrue(s, s.contains("رسالة 1\n") && s.indexOf("رسالة 1\n") < s.indexOf("رسالة 2\n") && s.indexOf("رسالة 2\n") < s.indexOf("رسالة 3\n"));
        type(a, "اكتب ردك على الرسالة…", "موافق");
        click(a, "إرسال");
        // A reply carries the original subject prefixed with "رد: ".
        assertTrue(shown(a).contains("العنوان: رد: خطة\nموافق"));
        click(a, "إبلاغ");
        press("إرسال البلاغ");
        assertTrue(shown(a).contains("تم تسجيل البلاغ بنجاح"));
        click(a, "حظر اللاعب");
        press("تأكيد");
        s = shown(a);
        assertTrue(s, s.contains("هذا اللاعب محظور لديك") && s.contains("إلغاء الحظر"));
        // The peer's chat state reports blockedByPeer once the block is confirmed.
        assertTrue(as(peer, cmd("chat_full", "peerUid", me[0])).getBoolean("blockedByPeer"));
    }

    /**
     * From a peer's profile, the message button opens compose. Sending without a subject shows an
     * in-page hint. A full send toasts, finishes the screen, and lands in the peer's inbox.
     */
    @Test
    public void composeFromAProfileSendsTheMessage() throws Exception {
        String[] peer = player("compose-peer@x.test");
        player("compose-me@x.test");
        Activity profile = open(new Intent(RuntimeEnvironment.getApplication(), PlayerProfileActivity.class).putExtra("uid", peer[0]));
        click(profile, "رسالة");
        Activity a = open(nextStarted());
        assertTrue(a instanceof ComposeMessageActivity);
        type(a, "اكتب نص الرسالة هنا…", "سلام عليكم");
        click(a, "إرسال الرسالة");
        assertTrue(shown(a).contains("اكتب عنوانًا واضحًا للرسالة"));
        type(a, "عنوان الرسالة", "تحية");
        click(a, "إرسال الرسالة");
        assertEquals("تم إرسال الرسالة", toast());
        assertTrue(a.isFinishing());
        JSONObject got = as(peer, cmd("inbox_full")).getJSONArray("received").getJSONObject(0);
        assertEquals("تحية", got.getString("subject"));
        assertEquals("سلام عليكم", got.getString("body"));
    }

    // ------------------------------------------------------------------ profiles, public alliance page, rankings

    static Activity profile(String uid) throws Exception {
        // Opens a player's profile with the uid extra.
        return open(new Intent(RuntimeEnvironment.getApplication(), PlayerProfileActivity.class).putExtra("uid", uid));
    }

    /**
     * A leader's profile shows name, alliance and rank. Each action button starts its screen with
     * the leader's first village and uid.
     */
    @Test
    public void profileShowsThePlayerAndOpensItsActions() throws Exception {
        String[] peer = leader("pf-peer@x.test", "بيت الحكمة");
        player("pf-me@x.test");
        Activity a = profile(peer[0]);
        String s = shown(a);
        assertTrue(s, s.contains("ملك pf-peer") && s.contains("بيت الحكمة") && s.contains("الرتبة: "));
        long village = as(peer, BackendConfig.PLAYER_PROFILE_URL, new JSONObject().put("uid", peer[0])).getJSONArray("villages").getJSONObject(0).getLong("id");
        // Each row gives a button label, the expected activity class, and the expected mode extra.
        // Resource transfer expects no mode, so getStringExtra must return null.
        String[][] actions = {{"هجوم", AttackOrderActivity.class.getName(), "attack"}, {"تعزيز قوات", AttackOrderActivity.class.getName(), "support"}, {"تعزيز موارد", ResourceTransferActivity.class.getName(), null}};
        for (String[] act : actions) {
            click(a, act[0]);
            Intent next = nextStarted();
            assertEquals(act[1], next.getComponent().getClassName());
            assertEquals(village, next.getLongExtra("target_village_id", 0));
            assertEquals(peer[0], next.getStringExtra("target_uid"));
            assertEquals(act[2], next.getStringExtra("mode"));
        }
    }

    /**
     * The leader, registered last, invites a player with no alliance from their profile. A newly
     * registered third player then requests to join from the leader's profile, and the request
     * reaches the leader's state.
     */
    @Test
    public void profileInvitesAndRequestsToJoin() throws Exception {
        String[] loner = player("pf-loner@x.test");
        String[] lead = leader("pf-lead@x.test", "حصن الأفق");
        Activity a = profile(loner[0]);
        click(a, "إرسال دعوة للانضمام لتحالفي");
        assertTrue(shown(a).contains("تم الإرسال • بانتظار الرد"));
        String[] other = player("pf-other@x.test");
        a = profile(lead[0]);
        click(a, "طلب الانضمام إلى حصن الأفق");
        assertTrue(shown(a).contains("تم الإرسال • بانتظار الرد"));
        assertEquals(other[0], as(lead, cmd("alliance_state_full")).getJSONArray("joinRequests").getJSONObject(0).getString("uid"));
    }

    /**
     * The alliance name on a leader's profile opens the public page. There a join request is sent,
     * and the leader's name leads back to a profile.
     */
    @Test
    public void publicAlliancePageFromAProfile() throws Exception {
        String[] lead = leader("pub-lead@x.test", "منارة البحر");
        player("pub-me@x.test");
        Activity p = profile(lead[0]);
        click(p, "منارة البحر");
        Activity a = open(nextStarted());
        assertTrue(a instanceof AlliancePublicActivity);
        String s = shown(a);
        // On the public page, the member count and the leader line appear as single texts.
        assertTrue(s, s.contains("الأعضاء 1/50") && s.contains("القائد: ملك pub-lead"));
        click(a, "طلب الانضمام");
        press("إرسال الطلب");
        assertTrue(shown(a).contains("تم الإرسال • بانتظار الرد"));
        click(a, "ملك pub-lead");
        assertEquals(PlayerProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * The ranking table shows the player's row with their alliance. Clicking the alliance opens
     * the public page, and clicking the name opens the profile.
     */
    @Test
    public void rankingsShowMyRowAndOpenAllianceAndProfile() throws Exception {
        leader("rk-me@x.test", "نجوم القمة");
        Activity a = screen(PlayerStatisticsActivity.class);
        String s = shown(a);
        assertTrue(s, s.contains("ملك rk-me") && s.contains("نجوم القمة"));
        click(a, "نجوم القمة");
        assertEquals(AlliancePublicActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(a, "ملك rk-me");
        assertEquals(PlayerProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * The name field rejects a hyphen and then a name another player already holds. It accepts a
     * free name, and the profile shows it afterwards.
     */
    @Test
    public void oneTimeNameChange() throws Exception {
        String[] other = player("rk-taken@x.test");
        as(other, cmd("set_name", "name", "سيف_الغد"));
        String[] me = player("rk-name@x.test");
        Activity a = screen(PlayerStatisticsActivity.class);
        type(a, "اسمك في الجدول", "ملك-");
        click(a, "حفظ الاسم");
        assertTrue(shown(a).contains("الاسم يقبل الحروف والأرقام والمسافة والشرطة السفلية فقط"));
        type(a, "اسمك في الجدول", "سيف_الغد");
        click(a, "حفظ الاسم");
        // Each name save asks for confirmation in a dialog before it is sent.
        press("اعتماد");
        assertTrue(shown(a).contains("الاسم مستخدم بالفعل — اختر اسمًا آخر"));
        type(a, "اسمك في الجدول", "سيف الدولة");
        click(a, "حفظ الاسم");
        press("اعتماد");
        assertEquals("سيف الدولة", as(me, BackendConfig.PLAYER_PROFILE_URL, new JSONObject().put("uid", me[0])).getString("name"));
        // Once a name is saved, the field is gone from the screen.
        assertNull(find(a.getWindow().getDecorView(), EditText.class, "اسمك في الجدول"));
    }

    @Test
    public void bannerSymbolsShowOnRankingRows() throws Exception {
        String[] me = player("rk-banner@x.test");
        // Sets the player's banner symbol and colour through the engagement endpoint before the
        // rankings open.
        as(me, BackendConfig.ENGAGEMENT_URL, cmd("cosmetics_set", "symbol", "⚔", "color", "#D4AF37"));
        Activity a = screen(PlayerStatisticsActivity.class);
        // The enhancer starts 450 ms after the screen shows and looks again every 1.2 s; the page draws its rows more than once.
        later(500);
        // The second wait covers the enhancer's repeat look, after the page has redrawn its rows.
        later(1300);
        assertTrue(shown(a), shown(a).contains("⚔  ملك rk-banner"));
    }

    /**
     * One private message and one alliance message from a member raise both unread counters in
     * local prefs. Visiting the hub then clears the alliance counter.
     */
    @Test
    public void unreadCountersFeedTheBadges() throws Exception {
        String[] me = leader("un-me@x.test", "صوت الجبل");
        String[] peer = player("un-peer@x.test");
        as(me, cmd("alliance_invite", "uid", peer[0]));
        as(peer, cmd("alliance_join_request", "allianceId", allianceId(me)));
        send(peer, me, "تنبيه", "تعال");
        as(peer, cmd("alliance_message_send", "body", "مرحبا"));
        signInAs(me);
        screen(PrivateInboxActivity.class);
        // Gives the screen's timed work 1.8 s of clock time, so the counters can be fetched and
        // written before they are read.
        later(1800);
        // The prefs file name comes from ServerSession.localSaveKey(), so it is the signed-in
        // player's save.
        android.content.SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences(ServerSession.localSaveKey(), 0);
        assertEquals(1, p.getInt("unreadMessages", 0));
        assertEquals(1, p.getInt("unreadAllianceMessages", 0));
        screen(AllianceActivity.class);   // the alliance's messages are read there
        later(1800);
        screen(PrivateInboxActivity.class);
        later(1800);
        // A default of -1 makes a missing key fail instead of passing as 0.
        assertEquals(0, p.getInt("unreadAllianceMessages", -1));
    }

    // ------------------------------------------------------------------ avatars

    static android.widget.ImageView imageTagged(View v, String tag) {
        // Returns the first ImageView in depth-first order whose tag equals the given string; the
        // avatar is found by its url tag.
        if (v instanceof android.widget.ImageView && tag.equals(v.getTag())) return (android.widget.ImageView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { android.widget.ImageView h = imageTagged(((ViewGroup) v).getChildAt(i), tag); if (h != null) return h; }
        return null;
    }

    /**
     * NATIVE graphics mode gives real bitmap pixels and PNG encoding, so the uploaded image has
     * actual content.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void avatarUploadsAndLoadsOnTheProfile() throws Exception {
        String[] me = player("av-me@x.test");
        // A solid 96x64 bitmap is compressed losslessly to PNG bytes in memory.
        android.graphics.Bitmap pic = android.graphics.Bitmap.createBitmap(96, 64, android.graphics.Bitmap.Config.ARGB_8888);
        pic.eraseColor(0xFFCC3333);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        pic.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        android.net.Uri uri = android.net.Uri.parse("content://com.mivovex.test/avatar.png");
        // The supplier returns a fresh stream on every open, so the content uri can be read more
        // than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        Activity settings = screen(AccountSettingsActivity.class);
        click(settings, "تغيير الصورة");
        // The avatar button starts a picker for a result. The test answers that request with
        // RESULT_OK and the registered uri as data.
        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        settle(1500);
        String url = as(me, BackendConfig.PLAYER_PROFILE_URL, new JSONObject().put("uid", me[0])).getString("avatarUrl");
        // The upload must have stored a non-empty avatarUrl on the server.
        assertFalse(url.isEmpty());
        Activity p = profile(me[0]);
        android.widget.ImageView avatar = imageTagged(p.getWindow().getDecorView(), url);
        assertNotNull(avatar);
        // The profile's image view is tagged with that url, the image is in AvatarManager's cache,
        // and the view shows a bitmap.
        assertNotNull(AvatarManager.cached(url));
        assertTrue(avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }
}
