/*
 * Drives the app under Robolectric from LaunchActivity through each activity it starts in turn,
 * printing every screen's visible texts and saving a PNG of it. server() starts the in-process
 * game server lazily and sets the molook.api system property to its base address. settle() pumps
 * the main looper while real background threads answer, and open() builds the next started
 * activity from its intent. show() walks the view tree and renders the decor view. When
 * start.account is set, signIn() registers that account and stores its session before the first
 * screen is built.
 */
package com.mivovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import server.GameServerStandIn;

/**
 * The start: runs the game under Robolectric the way Android starts it, with the stand-in server in-process.
 * mvn -B test -Dtest=GameStart [-Dstart.account=EMAIL] ; each screen's name and texts are printed and its picture
 * saved under target/screens/. With start.account, that account is registered on the stand-in first and signed in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class GameStart {
    /**
     * Null until server() first runs; every later call returns this same instance.
     */
    static GameServerStandIn server;

    /** Starts the stand-in once and points the game's API_BASE setting at it. */
    static synchronized GameServerStandIn server() throws Exception {
        if (server == null) {
            // Port 0 is passed, and the start.admin property is passed through as is, which is
            // null when it is unset.
            server = GameServerStandIn.start(0, System.getProperty("start.admin"));
            // Set only on the first call, because later calls return at the null check.
            System.setProperty("molook.api", server.apiBase());
        }
        return server;
    }

    /** Runs the main looper and the game's network threads until the screen settles. */
    static void settle(long millis) throws InterruptedException {
        // Wall-clock time is used rather than the looper's clock because the network threads run
        // in real time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each pass runs whatever those threads have posted to the paused main looper, then
            // sleeps 20 ms, so settle(1500) makes at most about 75 passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle runs anything posted during the last sleep, so even settle(0) drains the
        // queue once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call takes one intent off the queue of activities the app asked to start; null means
     * none is waiting.
     */
    static Intent nextStarted() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        // The class is looked up by the intent's explicit component, so an intent without a
        // component throws a NullPointerException here.
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so it is laid out
        // before settle lets the replies in.
        Activity a = Robolectric.buildActivity(c, intent).setup().get();
        settle(1500);
        return a;
    }

    /**
     * Walks depth-first in view-tree order, and a view that is not VISIBLE skips its whole
     * subtree. EditText is checked before TextView because it is a subclass; it prints its hint in
     * brackets even when its text is empty, while other TextViews with empty text are left out.
     */
    static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof EditText) out.add("[" + ((EditText) v).getHint() + "] " + ((EditText) v).getText());
        else if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static void show(Activity a, int n) throws Exception {
        View root = a.getWindow().getDecorView();
        System.out.println("== " + a.getClass().getSimpleName());
        for (String t : texts(root, new ArrayList<>())) System.out.println("   " + t);
        // A view that has not been measured has size 0, which createBitmap rejects, so such a
        // screen is printed but not saved.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            File dir = new File("target/screens");
            dir.mkdirs();
            // The index is zero-padded to two digits so the files sort in order; for example, the
            // first screen is saved as 00-LaunchActivity.png.
            try (FileOutputStream o = new FileOutputStream(new File(dir, String.format("%02d-%s.png", n, a.getClass().getSimpleName())))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
        }
    }

    /** Registers an account on the stand-in and keeps its session as the login screen does. */
    static void signIn(String email) throws Exception {
        // The nickname is a fixed prefix plus the address's local part; an email without '@' makes
        // indexOf return -1, and substring throws.
        String name = "ملك " + email.substring(0, email.indexOf('@'));
        JSONObject body = new JSONObject().put("email", email).put("password", "secret123").put("nickname", name);
        // A one-slot array lets the anonymous callback write the reply. reply[0] is read right
        // after the call, so it is set only if postJsonDirect calls back before returning.
        String[] reply = new String[1];
        BackendHttp.postJsonDirect(BackendConfig.AUTH_REGISTER_URL, body.toString(), "", new BackendHttp.Callback() {
            @Override public void ok(String b) { reply[0] = b; }
            // A failed registration throws out of the callback instead of storing a session.
            @Override public void fail(String m) { throw new IllegalStateException(m); }
        });
        ServerSession.saveAuth(RuntimeEnvironment.getApplication(), new JSONObject(reply[0]));
    }

    @Test
    public void start() throws Exception {
        // The empty default means the game starts without a stored session.
        String account = System.getProperty("start.account", "");
        if (!account.isEmpty()) signIn(account);
        Activity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        settle(1500);
        int n = 0;
        show(a, n++);
        // Follows the chain of started activities and stops when none is waiting or after 12
        // screens, counting the launch screen, so a screen that keeps starting others cannot loop
        // forever.
        for (Intent next = nextStarted(); next != null && n < 12; next = nextStarted()) {
            a = open(next);
            show(a, n++);
        }
    }
}
