/*
 * Watches every activity's lifecycle and applies the remote-configured look, system-bar mode,
 * feature overlays and music to activities from the app's own package. The style name of each
 * activity lives in a weak map and the resumed activity in a weak reference. onActivityResumed
 * compares stored and current style and starts the ConfigPulseRunnable chain on the main handler;
 * onActivityPaused cancels it. A started-activity counter drives a delayed music pause when
 * nothing is visible, and static bridge methods expose private helpers and state to task classes
 * in the same package.
 */
package com.mivovex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class GameApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate and read by notifyStyleChanged; volatile makes the assignment visible to
     * reads from any thread.
     */
    private static volatile GameApplication INSTANCE;

    /**
     * The static bridges in this block forward to private members so task and runnable classes
     * elsewhere in the package can reach them; none adds checks of its own.
     */
    public static void applyStyleChange(GameApplication application) {
        application.applyStyleChangeNow();
    }

    public static void applyLoginRemoteUi(LoginActivity activity) {
        applyRemoteUiForLogin(activity);
    }

    public static void installChrome(GameApplication application, Activity activity) {
        application.attachChromeViews(activity);
    }

    public static void applyRemoteUiNow(Activity activity) {
        applyRemoteUiDirect(activity);
    }

    public static void refreshStyles(GameApplication application, Activity activity, String stamp) {
        application.refreshStylesNow(activity, stamp);
    }

    public static void recreateActivity(Activity activity) {
        recreateUnlessFinishing(activity);
    }

    public static void applyUiVisibility(Activity activity, int flags, View decor) {
        applySystemUiIfNotEditing(activity, decor, flags);
    }

    /**
     * The caller's flags become the requested flags tested in postImmersiveDelayed, while
     * SYSTEM_UI_FLAGS is the set that gets re-applied.
     */
    public static void postImmersive(Activity activity, int flags, View decor) {
        postImmersiveDelayed(decor, activity, SYSTEM_UI_FLAGS, flags);
    }

    public static void recreateIfAlive(Activity activity) {
        recreateIfNotDestroyed(activity);
    }

    public static void postStyleRefresh(GameApplication application, Activity activity, String stamp) {
        application.postStyleRefreshOnUi(activity, stamp);
    }

    public static void pauseMusicIfIdle(GameApplication application) {
        application.pauseMusicIfStopped();
    }

    public static void refreshUnreadCounter(Activity activity) {
        refreshUnreadNow(activity);
    }

    public static void applyRemoteUi(Activity activity) {
        applyRemoteUiDeferred(activity);
    }

    public static void noop() {
        emptyAction();
    }

    public static Handler handlerOf(GameApplication application) {
        return application.handler;
    }

    /**
     * Returns the raw reference, so callers cast get() to Activity; it holds null before any
     * resume and after the recorded activity is paused.
     */
    public static WeakReference resumedActivityRef(GameApplication application) {
        return application.resumedActivity;
    }

    public static long configPulseDelayOf(GameApplication application, Activity activity) {
        return application.configPulseDelay(activity);
    }

    public static String styleStampOf(GameApplication application, Activity activity) {
        return application.styleStamp(activity);
    }

    /**
     * Full immersive-sticky mode: content is laid out behind status and navigation bars, both are
     * hidden, and swiping them in shows them only temporarily.
     */
    private static final int SYSTEM_UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Bound to the main looper, so the config pulse and the delayed music pause run on the UI
     * thread no matter which thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Style name last seen for each activity; weak keys let activities be collected even if their
     * entry is never removed.
     */
    private final WeakHashMap<Activity, String> activityStyles = new WeakHashMap<>();
    private WeakReference<Activity> resumedActivity = new WeakReference<>(null);
    /**
     * Started minus stopped activities, floored at zero; the music pause only acts when it is 0.
     */
    private int started;

    // Periodically refreshes the remote UI config while an activity is resumed.
    private final Runnable configPulse = new ConfigPulseRunnable(this);

    /**
     * Does nothing until onCreate has set INSTANCE; otherwise it hops onto the main thread with a
     * mode-1 GameApplicationRunnable instead of touching an activity here.
     */
    public static void notifyStyleChanged(Context ignored) {
        GameApplication application = INSTANCE;
        if (application == null) {
            return;
        }
        application.handler.post(new GameApplicationRunnable(application, 1));
    }

    /**
     * Recording the current style first means a later onActivityResumed for this activity sees no
     * mismatch and skips its early style-change branch. The two try blocks are separate, so a
     * failing asset refresh still lets ActivityActionTask2 mode 1 be posted.
     */
    private void applyStyleChangeNow() {
        Activity activity = resumedActivity.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            activityStyles.put(activity, WarTheme.current(activity));
            RemoteStyleAssets.preloadCritical(activity);
            RemoteStyleAssets.refresh(activity);
        } catch (Throwable ignored) {
        }
        try {
            activity.getWindow().getDecorView().post(new ActivityActionTask2(activity, 1));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same stamp test as in ConfigPulseRunnable but without rescheduling: decoration, language and
     * assets only on a changed stamp, RemoteUiController.apply whenever the activity is not
     * finishing.
     */
    private void refreshStylesNow(Activity activity, String stamp) {
        try {
            if (!activity.isFinishing() && !stamp.equals(styleStamp(activity))) {
                RoyalUi.decorate(activity);
                RemoteLanguage.apply(activity);
                RemoteStyleAssets.refresh(activity);
            }
            if (!activity.isFinishing()) {
                RemoteUiController.apply(activity);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Runs a mode-1 GameApplicationTask on the activity's UI thread, so callers may be on any
     * thread.
     */
    private void postStyleRefreshOnUi(Activity activity, String stamp) {
        activity.runOnUiThread(new GameApplicationTask(this, activity, stamp, 1));
    }

    /**
     * Pauses only if no activity is started at the moment of the call; SoundManager failures are
     * swallowed.
     */
    private void pauseMusicIfStopped() {
        if (started == 0) {
            try {
                SoundManager.get(this).pauseMusic();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * These three private forwards to RemoteUiController.apply have identical bodies; each backs
     * one public bridge above.
     */
    private static void applyRemoteUiForLogin(Activity activity) {
        RemoteUiController.apply(activity);
    }

    private static void applyRemoteUiDirect(Activity activity) {
        RemoteUiController.apply(activity);
    }

    private static void applyRemoteUiDeferred(Activity activity) {
        RemoteUiController.apply(activity);
    }

    private static void emptyAction() {
    }

    /**
     * Leaves the flags alone while an EditText has focus, so the bars and layout are not switched
     * while the user is typing.
     */
    private static void applySystemUiIfNotEditing(Activity activity, View decor, int flags) {
        try {
            if (!activity.isFinishing() && !(activity.getCurrentFocus() instanceof EditText)) {
                decor.setSystemUiVisibility(flags);
            }
        } catch (Throwable ignored) {
        }
    }

    // Re-applies immersive mode shortly after the system bars become visible again.
    private static void postImmersiveDelayed(View decor, Activity activity, int flags, int requestedFlags) {
        // Example: requestedFlags 0, with bars just shown, schedules the re-apply after 1200 ms;
        // any value already containing SYSTEM_UI_FLAG_FULLSCREEN schedules nothing.
        if ((requestedFlags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            decor.postDelayed(new MultiTargetRunnableDispatcher(activity, decor, flags, 2), 1200);
        }
    }

    /**
     * Skipped for finishing activities; the refresh result goes to a mode-1
     * UnreadCountDoneCallback.
     */
    private static void refreshUnreadNow(Activity activity) {
        try {
            if (!activity.isFinishing()) {
                UnreadCounter.refresh(activity, new UnreadCountDoneCallback(1));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Unlike recreateIfNotDestroyed below, this checks only isFinishing; a recreate that throws is
     * swallowed.
     */
    private static void recreateUnlessFinishing(Activity activity) {
        try {
            if (!activity.isFinishing()) {
                activity.recreate();
            }
        } catch (Throwable ignored) {
        }
    }

    private static void recreateIfNotDestroyed(Activity activity) {
        try {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.recreate();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Clamps the server value to 10..300 seconds and falls back to 30 on any exception. Examples:
     * 5 gives 10000 ms, 120 gives 120000 ms, 600 gives 300000 ms; multiplying by 1000L keeps the
     * arithmetic in long.
     */
    private long configPulseDelay(Activity activity) {
        int seconds = 30;
        try {
            seconds = Math.max(10, Math.min(300, ServerUiConfig.i(activity, "remoteConfigRefreshSeconds", 30, 10, 300)));
        } catch (Throwable ignored) {
        }
        return seconds * 1000L;
    }

    // Builds a fingerprint of everything that affects the current style, so changes can be detected.
    private String styleStamp(Activity activity) {
        // Joins style, its exact profile, the default style, the force flag, the style list, the
        // locale and languageRevision with '|', so a change in any part gives a different string;
        // any exception yields an empty string instead.
        try {
            String style = WarTheme.current(activity);
            return style + "|" + ServerUiConfig.styleProfileExact(activity, style).toString() + "|"
                    + ServerUiConfig.s(activity, "defaultUiStyle", "royal_bronze_empire") + "|"
                    + ServerUiConfig.b(activity, "uiForceServerStyle", true) + "|"
                    + ServerUiConfig.styles(activity).toString() + "|"
                    + RemoteLanguage.locale(activity) + "|"
                    + ServerUiConfig.bootstrap(activity).optInt("languageRevision", 0);
        } catch (Throwable ignored) {
        }
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // INSTANCE is published before lifecycle registration and config loading, so
        // notifyStyleChanged works from this point on.
        INSTANCE = this;
        try {
            registerActivityLifecycleCallbacks(this);
        } catch (Throwable ignored) {
        }
        // Snapshot, preload and stale refresh share one try, so a failure skips the rest of this
        // group but not the push setup below.
        try {
            ServerUiConfig.snapshot(this);
            RemoteStyleAssets.preloadCritical(this);
            ServerUiConfig.refreshIfStale(this);
        } catch (Throwable ignored) {
        }
        try {
            PushNotifications.createChannels(this);
            PushNotifications.registerCurrent(this);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Activities whose class lies outside the app package get none of the handling below.
        if (!ownedActivity(activity)) {
            return;
        }
        try {
            // Seeds the style baseline that onActivityResumed compares against.
            activityStyles.put(activity, WarTheme.current(activity));
        } catch (Throwable ignored) {
        }
        // Login screens get bars shown and return early, skipping decoration and game chrome here.
        if (activity instanceof LoginActivity) {
            loginFriendly(activity);
            return;
        }
        // Text-entry activities get the keyboard-friendly mode; all others start immersive.
        if (input(activity)) {
            inputFriendly(activity);
        } else {
            immersive(activity);
        }
        try {
            RoyalUi.decorate(activity);
        } catch (Throwable ignored) {
        }
        try {
            RemoteLanguage.apply(activity);
        } catch (Throwable ignored) {
        }
        installGameChrome(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!ownedActivity(activity)) {
            return;
        }
        // Example: an activity stored under one style resumes after the theme was switched; the
        // new name is stored, ActivityActionTask2 mode 2 is posted, and the method returns before
        // the pulse, overlays or music are set up. With no stored style (null) the current one is
        // just recorded, and an exception here falls through to the normal path.
        try {
            String nowStyle = WarTheme.current(activity);
            String previousStyle = activityStyles.get(activity);
            if (previousStyle != null && !previousStyle.equals(nowStyle)) {
                activityStyles.put(activity, nowStyle);
                activity.getWindow().getDecorView().post(new ActivityActionTask2(activity, 2));
                return;
            }
            activityStyles.put(activity, nowStyle);
        } catch (Throwable ignored) {
        }
        // The resumed activity is tracked only from here on; removing pending callbacks first
        // leaves a single pending pulse even if resumes repeat.
        resumedActivity = new WeakReference<>(activity);
        handler.removeCallbacks(configPulse);
        handler.postDelayed(configPulse, configPulseDelay(activity));
        try {
            // The stamp is taken before the stale refresh starts and handed with the activity to a
            // mode-0 GameApplicationTask.
            String stamp = styleStamp(activity);
            ServerUiConfig.refreshIfStale(this, new GameApplicationTask(this, activity, stamp, 0));
        } catch (Throwable ignored) {
        }
        // Consent is gathered only on game screens, excluding server selection and server test.
        if (game(activity) && !(activity instanceof ServerSelectActivity) && !(activity instanceof ServerTestActivity)) {
            try { AdConsentManager.gather(activity); } catch (Throwable ignored) {}
        }
        // Login path: bars shown, decoration and language applied, a LoginActivityRunnable after
        // 80 ms, then return, so no season gate, keyboard guard, overlays or music apply here.
        if (activity instanceof LoginActivity) {
            loginFriendly(activity);
            try {
                RoyalUi.decorate(activity);
            } catch (Throwable ignored) {
            }
            try {
                RemoteLanguage.apply(activity);
            } catch (Throwable ignored) {
            }
            try {
                activity.getWindow().getDecorView().postDelayed(new LoginActivityRunnable((LoginActivity) activity, 0), 80);
            } catch (Throwable ignored) {
            }
            return;
        }
        try {
            SeasonEndGate.check(activity);
        } catch (Throwable ignored) {
        }
        try { MolookLiveSync.init(this); MolookLiveSync.onActivityResumed(activity); } catch (Throwable ignored) {}
        // Non-input screens follow the server immersive switch; when it is off they get the same
        // bars-visible setup as login.
        if (input(activity)) {
            inputFriendly(activity);
        } else if (ServerUiConfig.immersive(this)) {
            immersive(activity);
        } else {
            loginFriendly(activity);
        }
        try {
            KeyboardInputGuard.install(activity);
        } catch (Throwable ignored) {
        }
        // Channels are created again only when the server config has notifications enabled.
        if (ServerUiConfig.notifications(this)) {
            try {
                PushNotifications.createChannels(this);
            } catch (Throwable ignored) {
            }
        }
        try {
            RoyalUi.decorate(activity);
        } catch (Throwable ignored) {
        }
        try {
            RemoteLanguage.apply(activity);
        } catch (Throwable ignored) {
        }
        installGameChrome(activity);
        try {
            PlayerEngagementManager.onPage(activity);
        } catch (Throwable ignored) {
        }
        try { MandatoryBroadcastManager.onPage(activity); } catch (Throwable ignored) {}
        // Each overlay below is gated by its own server flag and wrapped separately, so one
        // failing attach does not stop the rest; the threat bar stays off the village view of
        // WorldKingdomActivity.
        if (ServerUiConfig.threatBar(this) && !worldKingdomVillage(activity)) {
            try {
                ThreatAlertBar.attach(activity);
            } catch (Throwable ignored) {
            }
        }
        if (ServerUiConfig.mapEnhancer(this)) {
            try {
                WorldMapEnhancer.attach(activity);
            } catch (Throwable ignored) {
            }
        }
        if (ServerUiConfig.kingdomPolisher(this)) {
            try {
                KingdomLayoutPolisher.attach(activity);
            } catch (Throwable ignored) {
            }
        }
        if (ServerUiConfig.statsEnhancer(this)) {
            try {
                StatisticsBannerEnhancer.attach(activity);
            } catch (Throwable ignored) {
            }
        }
        if (ServerUiConfig.battleReportEnhancer(this)) {
            try {
                BattleReportNameEnhancer.attach(activity);
            } catch (Throwable ignored) {
            }
        }
        if (ServerUiConfig.armyEnhancer(this)) {
            try {
                ArmyAccountingEnhancer.attach(activity);
            } catch (Throwable ignored) {
            }
        }
        // This one has no config gate and is attached on every resume of a non-login owned
        // activity.
        try {
            WorldArmyPickerFixer.attach(activity);
        } catch (Throwable ignored) {
        }
        try {
            // Posting to the decor view runs these follow-ups later on the UI thread, after this
            // callback has returned.
            View decor = activity.getWindow().getDecorView();
            decor.postDelayed(new ActivityActionTask2(activity, 3), 100);
            decor.postDelayed(new ActivityActionTask2(activity, 4), 1500);
        } catch (Throwable ignored) {
        }
        if (game(activity)) {
            if (ServerUiConfig.notifications(this)) {
                try {
                    PushNotifications.ensure(activity);
                } catch (Throwable ignored) {
                }
            }
            // On every game-screen resume, music follows the server flag: started when enabled,
            // paused otherwise.
            boolean music = ServerUiConfig.music(this);
            try {
                if (music) {
                    SoundManager.get(this).startMusic();
                } else {
                    SoundManager.get(this).pauseMusic();
                }
            } catch (Throwable ignored) {
            }
            activity.getWindow().getDecorView().postDelayed(new ActivityActionTask2(activity, 5), 1800);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Cancels a pending music pause, so when the count drops to 0 and another activity starts
        // within 250 ms, the music is not paused.
        started++;
        handler.removeCallbacks(pauseMusic);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Floored at zero so an unmatched stop cannot make the count negative. Example: the only
        // visible activity stops, the count goes from 1 to 0, pauseMusic is posted for 250 ms
        // later and the notification poller stops.
        started = Math.max(0, started - 1);
        if (started == 0) {
            handler.postDelayed(pauseMusic, 250);
            try { VpsNotificationPoller.stop(); } catch (Throwable ignored) {}
        }
    }

    /**
     * Created at construction, before any lifecycle callback can post or remove it; postDelayed
     * and removeCallbacks must get this same instance to match.
     */
    private final Runnable pauseMusic = new GameApplicationRunnable(this, 0);

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            // Drops the style entry at once instead of waiting for the weak key to be cleared.
            activityStyles.remove(activity);
        } catch (Throwable ignored) {
        }
        try { MolookLiveSync.onActivityDestroyed(activity); } catch (Throwable ignored) {}
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears the reference only when the paused activity is the recorded one, so a reference
        // already pointing at another activity survives.
        if (resumedActivity.get() == activity) {
            resumedActivity = new WeakReference<>(null);
        }
        // The pulse always stops on pause; the next resume restarts it with a fresh delay.
        handler.removeCallbacks(configPulse);
        try { MolookLiveSync.onActivityPaused(activity); } catch (Throwable ignored) {}
        try { ThreatAlertBar.detach(activity); } catch (Throwable ignored) {}
    }

    private void loginFriendly(Activity activity) {
        try {
            Window window = activity.getWindow();
            // The keyboard stays hidden on entry and the window resizes for it; clearing full
            // screen and leaving only layout-stable shows both bars.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // On API 30 and above, the insets controller is also asked to show status and
            // navigation bars.
            if (Build.VERSION.SDK_INT >= 30) {
                com.google.android.gms.internal.ads.o1_2.q(window);
                WindowInsetsController controller = window.getInsetsController();
                if (controller != null) {
                    controller.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private void inputFriendly(Activity activity) {
        try {
            // Input screens keep the same keyboard mode and leave bar handling to ImmersiveUi.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            ImmersiveUi.apply(activity);
        } catch (Throwable ignored) {
        }
    }

    private void immersive(Activity activity) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Window window = activity.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Transparent bars plus SYSTEM_UI_FLAGS draw content edge to edge with the bars
            // hidden; on API 30 and above the insets controller hides both bar types as well.
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(SYSTEM_UI_FLAGS);
            if (Build.VERSION.SDK_INT >= 30) {
                com.google.android.gms.internal.ads.o1_2.q(window);
                WindowInsetsController controller = window.getInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    com.google.android.gms.internal.ads.o1_2.r(controller);
                }
            }
            // The listener gets the activity and its decor view so it can react when the system
            // changes bar visibility.
            decor.setOnSystemUiVisibilityChangeListener(new GameSystemUiListener(activity, decor));
        } catch (Throwable ignored) {
        }
    }

    private boolean input(Activity activity) {
        // These four screens take typed text, so they are kept out of immersive().
        return activity instanceof PrivateInboxActivity
                || activity instanceof PrivateChatActivity
                || activity instanceof ComposeMessageActivity
                || activity instanceof AllianceActivity;
    }

    private boolean ownedActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Example with package com.mivovex: com.mivovex.LoginActivity and com.mivovex.ui.X match,
        // while an activity from a library package returns false.
        String className = activity.getClass().getName();
        String pkg = getPackageName();
        // The trailing dot stops a package such as com.molookalalamx from matching
        // com.mivovex.
        return className.equals(pkg) || className.startsWith(pkg + ".");
    }

    private boolean game(Activity activity) {
        // Launch, login and admin screens are excluded, so they never get consent, push, music or
        // the mode-5 follow-up.
        return ownedActivity(activity)
                && !(activity instanceof LaunchActivity)
                && !(activity instanceof LoginActivity)
                && !(activity instanceof AdminLoginActivity)
                && !(activity instanceof AdminPanelActivity);
    }

    private void installGameChrome(Activity activity) {
        // Login screens and non-owned or finishing activities get no chrome; otherwise
        // ActivityActionTask mode 24 is posted to the decor view and runs later on the UI thread.
        if (!ownedActivity(activity) || activity.isFinishing()) {
            return;
        }
        if (activity instanceof LoginActivity) {
            return;
        }
        View decor;
        try {
            decor = activity.getWindow().getDecorView();
        } catch (Throwable ignored) {
            return;
        }
        decor.post(new ActivityActionTask(this, 24, activity));
    }

    private boolean worldKingdomVillage(Activity activity) {
        // True only for the village page of WorldKingdomActivity, where the threat bar is not
        // attached.
        return activity instanceof WorldKingdomActivity
                && !((WorldKingdomActivity) activity).isArmyPage();
    }

    private void attachChromeViews(Activity activity) {
        // HUD and bottom navigation each have their own server flag and their own try, so a
        // failing HUD does not block the navigation bar.
        if (activity.isFinishing()) {
            return;
        }
        try {
            if (ServerUiConfig.resourceHud(this)) {
                GlobalResourceHud.attach(activity);
            }
        } catch (Throwable ignored) {
        }
        try {
            if (ServerUiConfig.bottomNav(this)) {
                RoyalBottomNavigation.attach(activity);
            }
        } catch (Throwable ignored) {
        }
    }
}
