/*
 * Keeps the foreground screen in step with server events: it tracks the resumed activity weakly,
 * turns server pushes into SmartSync channel emits, and refreshes the current screen by calling
 * its reload methods through reflection. Refreshes go through refreshCurrent, which skips
 * finishing screens, screens that ask to pause, and screens with an EditText in focus. It
 * throttles to one refresh per 500 ms unless forced, and sets REFRESH_BUSY, which finally blocks
 * here clear after refreshActivityUi runs. init must be called before start can report a
 * connection.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class MolookLiveSync {

    /**
     * Taken by refreshCurrent with compareAndSet, so only one refresh is pending at a time; while
     * it stays set, every further refreshCurrent call is dropped.
     */
    private static final AtomicBoolean REFRESH_BUSY = new AtomicBoolean(false);

    /**
     * Work posted here runs on the main thread, where view access must happen.
     */
    private static final android.os.Handler MAIN = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * Holds the application context from init; it is empty until init is called with a non-null
     * context.
     */
    private static volatile java.lang.ref.WeakReference<Context> app = new java.lang.ref.WeakReference<>(null);
    private static volatile java.lang.ref.WeakReference<Activity> current = new java.lang.ref.WeakReference<>(null);
    /**
     * Reflects whether a session existed when start last ran, and is forced true by any server
     * push.
     */
    private static volatile boolean connected;
    private static volatile long lastRefreshAt = 0L;
    /**
     * Limits onActivityResumed's delayed catch-up to one per 4 s across all activities.
     */
    private static volatile long lastResumeCatchupAt = 0L;

    private MolookLiveSync() {
    }

    public static void noOp() {
    }

    public static void refreshUnread(Activity a, boolean force) {
        if (force) {
            UnreadCounter.refresh(a, new UnreadCounterCallback(a, 0));
            return;
        }
        UnreadCounter.refreshNow(a, new UnreadCounterCallback(a, 1));
    }

    public static void init(Context c) {
        if (c != null) {
            app = new java.lang.ref.WeakReference<Context>(c.getApplicationContext());
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Without a prior init, app is empty and this sets connected to false.
     */
    public static void start() {
        Context c = app.get();
        connected = c != null && ServerSession.hasAuth(c);
    }

    public static void postRefresh(final Activity a) {
        MAIN.post(new ActivityActionTask2(a, 8));
    }

    public static void postRefreshNow(final Activity a) {
        MAIN.post(new ActivityActionTask2(a, 9));
    }

    public static void onUnreadLoaded(Activity a) { postRefresh(a); }

    public static void onUnreadRefreshed(Activity a) { postRefreshNow(a); }

    public static void refreshOnServerPush(Activity a) { refreshCurrent(a); }

    public static void refreshOnResume(Activity a) { refreshAfterResume(a); }

    public static void onActivityResumed(Activity a) {
        if (a == null) {
            return;
        }
        // Recorded even when the catch-up is throttled, so pushes target the latest resumed
        // screen.
        current = new java.lang.ref.WeakReference<Activity>(a);
        start();
        long now = System.currentTimeMillis();
        // For example, with resumes at t=0 and t=3000 ms, only the first posts the 220 ms delayed
        // task.
        if (now - lastResumeCatchupAt < 4000L) {
            return;
        }
        lastResumeCatchupAt = now;
        MAIN.postDelayed(new ActivityActionTask2(a, 11), 220L);
    }

    public static void onActivityPaused(Activity a) {
    }

    public static void onActivityDestroyed(Activity a) {
        // Cleared only when the destroyed activity is the tracked one, so destroying an older
        // screen leaves the current one alone.
        if (current.get() == a) {
            current = new java.lang.ref.WeakReference<Activity>(null);
        }
    }

    public static void onServerPush(final JSONObject data) {
        connected = true;

        // A null payload reads as an empty route and category, so nothing is emitted, but the
        // current screen is still posted a task.
        String route = data == null ? "" : data.optString("route", "");
        // When category is absent, the type field is used instead.
        String category = data == null ? "" : data.optString("category", data.optString("type", ""));

        // The checks are independent, so one push can emit several groups; e.g. route "map" with
        // category "reinforcement" emits both the map and the rally groups.
        if ("army".equals(route) || "army".equals(category)) {
            SmartSync.emit("army");
        }
        if ("map".equals(route) || "attacks".equals(category) || "attack".equals(category)) {
            SmartSync.emit("map", "rally", "reports");
        }
        if ("rally".equals(route) || "reinforcement".equals(category)) {
            SmartSync.emit("rally", "army", "map");
        }
        if ("messages".equals(route) || "message".equals(route) || "chat".equals(route) || "messages".equals(category)) {
            SmartSync.emit("messages");
        }
        if ("alliance".equals(route) || "alliance".equals(category) || "war_council".equals(category)) {
            SmartSync.emit("alliance");
        }

        Activity a = current.get();
        if (a == null) {
            return;
        }
        MAIN.post(new ActivityActionTask2(a, 10));
    }

    public static void refreshUiNow(Activity a) {
        // The flag is cleared in finally, so an exception from the screen's reload still releases
        // it.
        try {
            refreshActivityUi(a);
        } finally {
            REFRESH_BUSY.set(false);
        }
    }

    public static void refreshUiAndRelease(Activity a) {
        try {
            refreshActivityUi(a);
        } finally {
            REFRESH_BUSY.set(false);
        }
    }

    public static void syncTimedUpgrades(Activity a, boolean force) {
        // If syncServer throws, the screen is refreshed directly and REFRESH_BUSY is released, so
        // a failed sync does not leave the flag set.
        try {
            TimedUpgradePopup.syncServer(a, new MolookLiveSyncRunnable(force, a));
        } catch (Throwable ignored) {
            try {
                refreshActivityUi(a);
            } finally {
                REFRESH_BUSY.set(false);
            }
        }
    }

    /**
     * Walks up from the runtime class looking for a declared no-argument method by name, so
     * private methods in superclasses are found too. Returns true only when the invoke succeeded;
     * it returns false when no class declares the method or when lookup or invocation throws.
     */
    private static boolean invokeNoArgs(Activity a, String name) {
        Class<?> cls = a.getClass();
        while (cls != null && cls != Object.class) {
            try {
                Method m = cls.getDeclaredMethod(name);
                m.setAccessible(true);
                m.invoke(a);
                return true;
            } catch (NoSuchMethodException ignored) {
                cls = cls.getSuperclass();
            } catch (Throwable ignored) {
                return false;
            }
        }
        return false;
    }

    /**
     * Same search as invokeNoArgs, for a method taking one primitive boolean.
     */
    private static boolean invokeBoolean(Activity a, String name, boolean value) {
        Class<?> cls = a.getClass();
        while (cls != null && cls != Object.class) {
            try {
                Method m = cls.getDeclaredMethod(name, new Class<?>[]{Boolean.TYPE});
                m.setAccessible(true);
                m.invoke(a, value);
                return true;
            } catch (NoSuchMethodException ignored) {
                cls = cls.getSuperclass();
            } catch (Throwable ignored) {
                return false;
            }
        }
        return false;
    }

    private static void refreshActivityUi(Activity a) {
        // Matched by simple name, so a subclass with a different name takes the generic path.
        String name = a.getClass().getSimpleName();

        if ("LoginActivity".equals(name) || "LaunchActivity".equals(name) || "PlayerProfileActivity".equals(name) || "ComposeMessageActivity".equals(name)) {
            return;
        }

        if ("WorldPvpActivity".equals(name)) {
            invokeNoArgs(a, "loadServerArmy");
            invokeBoolean(a, "loadMap", true);
            invokeNoArgs(a, "loadWorldKingdom");
            return;
        }
        if ("ModularCityActivity".equals(name)) {
            invokeNoArgs(a, "refreshState");
            invokeNoArgs(a, "applyUnreadBadges");
            try {
                BuildingDamageView.sync(a, new ServiceRunnable(1));
            } catch (Throwable ignored) {
            }
            return;
        }

        // Call the first reload method the activity declares.
        String[] methods = new String[]{"load", "refreshState", "loadData", "loadAll", "reload", "renderSection", "render"};
        for (int i = 0; i < methods.length; i++) {
            if (invokeNoArgs(a, methods[i])) {
                return;
            }
        }
    }

    public static void refreshAfterResume(Activity a) {
        refreshCurrent(a, true);
    }

    public static void refreshCurrent(Activity a) {
        refreshCurrent(a, false);
    }

    private static void refreshCurrent(Activity a, boolean force) {
        // Finishing, destroyed or paused screens never refresh, and the busy flag is not taken.
        if (a == null || a.isFinishing() || a.isDestroyed() || shouldPauseUiRefresh(a)) {
            return;
        }

        long now = System.currentTimeMillis();
        // For example, a call 300 ms after the last refresh is dropped unless forced; forced calls
        // still need REFRESH_BUSY to be free.
        if (!force && now - lastRefreshAt < 500L) {
            return;
        }
        if (!REFRESH_BUSY.compareAndSet(false, true)) {
            return;
        }
        // Stamped only after the flag is taken, so dropped calls do not move the throttle window
        // forward.
        lastRefreshAt = now;

        MAIN.post(new MolookLiveSyncRunnable(a, force));
    }

    private static boolean shouldPauseAllianceRefresh(Activity a) {
        try {
            // getMethod finds only public methods, unlike the declared-method search used for
            // reloads. Any failure counts as not paused.
            Method m = a.getClass().getMethod("shouldPauseLiveRefresh");
            Object value = m.invoke(a);
            return Boolean.TRUE.equals(value);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean shouldPauseUiRefresh(Activity a) {
        if (shouldPauseAllianceRefresh(a)) {
            return true;
        }
        View focused = a.getCurrentFocus();
        if (focused instanceof EditText) {
            return true;
        }
        // A focused EditText anywhere under the content view also pauses refresh.
        View root = a.findViewById(android.R.id.content);
        return containsFocusedEditor(root);
    }

    /**
     * Depth-first search that stops at the first focused EditText.
     */
    private static boolean containsFocusedEditor(View view) {
        if (view == null) {
            return false;
        }
        if (view instanceof EditText && view.hasFocus()) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsFocusedEditor(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
