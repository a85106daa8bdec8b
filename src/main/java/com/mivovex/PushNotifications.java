/*
 * Sets up Android notification channels, the notification permission prompt, and upload of the
 * Firebase messaging token to the game backend. Per-account permission state lives in one private
 * SharedPreferences file under keys suffixed with the session uid: an eligible flag, the earliest
 * next-ask time and an attempt count. The same file also holds the stored token and a record of
 * the last successful registration. Tokens from Firebase task results pass through registerToken,
 * which stores them and calls sendTokenRegistration; the backend reply reaches
 * TokenRegistrationCallback, which records success or schedules a bounded retry on the shared
 * main-thread handler. No upload is sent until ServerSession holds an auth token of at least 32
 * characters, and the permission prompt is guarded by an in-flight flag and a generation counter.
 */
package com.mivovex;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;


public final class PushNotifications {
    /**
     * Name of the single preferences file shared by permission state, the stored token and the
     * registration record.
     */
    private static final String PREFS = "notification_permission_fcm_v2";
    /**
     * Request code passed to requestPermissions, so the permission result reaches the activity's
     * result callback under this number.
     */
    private static final int REQUEST_NOTIFICATIONS = 1901;
    /**
     * Six hours (21,600,000 ms); it limits how often Firebase is asked again for a token and how
     * often the blocked-settings reminder appears.
     */
    private static final long TOKEN_REFRESH_MS = 6L * 60L * 60L * 1000L;
    /**
     * Twelve hours; an unchanged token with the same version string is re-uploaded only after this
     * much time.
     */
    private static final long TOKEN_UPLOAD_MS = 12L * 60L * 60L * 1000L;
    /**
     * Forty-eight hours between permission asks for one uid.
     */
    private static final long RETRY_MS = 48L * 60L * 60L * 1000L;
    public static final String CHANNEL_GAME = "molook_game_v2";
    public static final String CHANNEL_ALERTS = "molook_alerts_v2";

    /**
     * Shared main-looper handler used for token-upload retries and permission scheduling, so all
     * delayed work here runs on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Raised each time a permission request is scheduled; a queued callback whose generation no
     * longer matches does nothing.
     */
    private static int permissionGeneration = 0;
    /**
     * Set just before the system prompt is shown, so a second maybeRequest does not stack another
     * request on top of it.
     */
    private static volatile boolean permissionRequestInFlight = false;
    /**
     * Kept only in memory, so a new process starts at zero and its first registerCurrent always
     * refreshes from Firebase.
     */
    private static volatile long lastTokenRefreshAt = 0;

    private PushNotifications() {}

    /**
     * Resets the current uid to eligible, with no wait and zero attempts, so its next maybeRequest
     * can prompt at once; it does nothing without a uid.
     */
    public static void markNewAccount(Context context) {
        if (context == null) return;
        ServerSession.ensure(context);
        String uid = ServerSession.uid();
        if (uid == null || uid.isEmpty()) return;
        prefs(context).edit()
                .putBoolean(eligible(uid), true)
                .putLong(next(uid), 0L)
                .putInt(attempts(uid), 0)
                .apply();
    }

    /**
     * Entry point from an activity: creates the channels, returns if there is no auth, and
     * otherwise registers the token. It then either checks the existing notification settings or,
     * on API 33+ without the permission, posts follow-up work to the window 1.2 s later.
     */
    public static void ensure(Activity activity) {
        createChannels(activity);
        ServerSession.ensure(activity);
        if (!ServerSession.hasAuth(activity)) return;
        String uid = ServerSession.uid(activity);
        registerCurrent(activity.getApplicationContext());
        // Before API 33 no runtime permission exists, so these devices go straight to the settings
        // check.
        if (Build.VERSION.SDK_INT < 33 || activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            ensureNotificationsEnabled(activity);
            return;
        }
        activity.getWindow().getDecorView().postDelayed(
                new ActivityMessageRunnable(activity, uid, 1), 1200L);
    }

    /**
     * Re-sends the stored token at attempt 0 without the upload throttle, so the backend gets the
     * locale that sendTokenRegistration puts in the body.
     */
    public static void syncLocale(Context context) {
        if (context == null) return;
        Context app = context.getApplicationContext();
        String token = prefs(app).getString("fcm_token", "");
        if (token != null && !token.trim().isEmpty() && ServerSession.hasAuth(app)) sendTokenRegistration(app, token.trim(), 0);
    }

    /**
     * Runs VpsAuth.attach on every API level before the API 26 check that guards channel creation.
     * Attack alerts get high importance and general game events default importance.
     */
    public static void createChannels(Context context) {
        if (context == null) return;
        VpsAuth.attach(context);
        if (Build.VERSION.SDK_INT < 26) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel alerts = new NotificationChannel(CHANNEL_ALERTS,
                RemoteLanguage.t(context, "تنبيهات الهجوم"), NotificationManager.IMPORTANCE_HIGH);
        alerts.setDescription(RemoteLanguage.t(context, "الهجمات القادمة والتقارير المهمة من سيرفر ملوك"));
        alerts.enableLights(true);
        NotificationChannel game = new NotificationChannel(CHANNEL_GAME,
                RemoteLanguage.t(context, "أحداث ملوك العالم"), NotificationManager.IMPORTANCE_DEFAULT);
        game.setDescription(RemoteLanguage.t(context, "الرسائل والتحالفات والمهام من سيرفر ملوك"));
        game.enableLights(true);
        game.setShowBadge(true);
        alerts.setShowBadge(true);
        alerts.enableVibration(true);
        game.enableVibration(true);
        // Creating a channel with an existing ID keeps any importance the user has changed, so
        // this is safe to repeat on each start.
        manager.createNotificationChannel(alerts);
        manager.createNotificationChannel(game);
    }

    public static void requestPermissionIfActive(Activity activity, String uid) {
        requestIfActive(activity, uid);
    }

    /**
     * Shows the attack warning only on API 33+ when the permission is missing, and at most once
     * every twelve hours. The timestamp is saved before the finishing check, so a skipped dialog
     * still uses up that window.
     */
    public static void warnIfAttackAlertsBlocked(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < 33 || activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) return;
        SharedPreferences p = prefs(activity);
        long now = System.currentTimeMillis();
        long last = p.getLong("attack_permission_warning_at", 0L);
        if (now - last < 12L * 60L * 60L * 1000L) return;
        p.edit().putLong("attack_permission_warning_at", now).apply();
        if (activity.isFinishing()) return;
        new LocalizedAlertDialogBuilder(activity)
                .setTitle("تنبيه الهجوم متوقف")
                .setMessage("وصل هجوم إلى مملكتك، لكن إشعارات الهاتف غير مسموحة للعبة. فعّل الإذن حتى يصلك كل هجوم ورسالة وتقرير فورًا.")
                .setNegativeButton("لاحقًا", null)
                .setPositiveButton("تشغيل الإشعارات", new PushDialogClickListener(activity, 1))
                .show();
    }

    /**
     * Opens the app's notification settings on API 26+, or the app details page on older devices;
     * if neither can start, it shows a toast.
     */
    private static void openAttackSettings(Activity activity, DialogInterface d, int w) {
        try {
            Intent i;
            if (Build.VERSION.SDK_INT >= 26) {
                i = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                i.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            } else {
                i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            }
            activity.startActivity(i);
        } catch (Exception ignored) {
            GameToast.makeText(activity, "فعّل إشعارات ملوك العالم من إعدادات الهاتف", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both flags start as true, so an exception while reading the state never triggers the
     * reminder. A channel that does not exist counts as enabled; a channel set to IMPORTANCE_NONE
     * on either ID counts as blocked.
     */
    private static void ensureNotificationsEnabled(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        boolean appLevel = true;
        try { appLevel = NotificationManagerCompat.from(activity).areNotificationsEnabled(); } catch (Throwable ignored) {}
        boolean alertsChannel = true;
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel alerts = manager.getNotificationChannel(CHANNEL_ALERTS);
                NotificationChannel game = manager.getNotificationChannel(CHANNEL_GAME);
                if ((alerts != null && alerts.getImportance() == NotificationManager.IMPORTANCE_NONE)
                        || (game != null && game.getImportance() == NotificationManager.IMPORTANCE_NONE)) alertsChannel = false;
            } catch (Throwable ignored) {}
        }
        if (appLevel && alertsChannel) return;
        SharedPreferences p = prefs(activity);
        long now = System.currentTimeMillis();
        // The blocked-settings reminder is limited to one every six hours, using the refresh
        // constant as its interval.
        if (now - p.getLong("blocked_settings_warning_at", 0L) < TOKEN_REFRESH_MS) return;
        p.edit().putLong("blocked_settings_warning_at", now).apply();
        showSettingsReminder(activity);
    }

    private static void showSettingsReminder(Activity activity) {
        if (activity.isFinishing()) return;
        new LocalizedAlertDialogBuilder(activity)
                .setTitle("✦  السماح بالإشعارات  ✦")
                .setMessage("تنبيهات ملوك تأتي مباشرة من سيرفر اللعبة. سبق رفض الإذن، ويمكنك السماح به من إعدادات التطبيق.")
                .setNegativeButton("بعد يومين", null)
                .setPositiveButton("فتح الإعدادات", new PushDialogClickListener(activity, 0))
                .show();
    }

    /**
     * Same target as openAttackSettings, but if it fails it tries the app details page and then
     * gives up without a message.
     */
    private static void openNotificationSettings(Activity activity, DialogInterface d, int w) {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= 26) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            } else {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            }
            activity.startActivity(intent);
        } catch (Exception ignored) {
            try { activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()))); } catch (Exception ignored2) {}
        }
    }

    /**
     * Starts the poller and re-uploads the stored token when it changed, when the version string
     * differs, or when twelve hours have passed. Example: registered at 08:00 with the same token
     * and version, a call at 19:00 skips the upload and a call at 20:00 sends it.
     */
    public static void registerCurrent(Context context) {
        if (context == null) return;
        Context app = context.getApplicationContext();
        VpsNotificationPoller.start(app);
        ServerSession.ensure(app);
        SharedPreferences p = prefs(app);
        String token = p.getString("fcm_token", "");
        long now = System.currentTimeMillis();
        if (token != null && !token.trim().isEmpty() && ServerSession.hasAuth(app)) {
            String lastToken = p.getString("fcm_registered_token", "");
            String lastVersion = p.getString("fcm_registered_version", "");
            long lastRegistered = p.getLong("fcm_registered_at", 0L);
            // This version string must match the one stored in TokenRegistrationCallback.ok and sent
            // in the request body. Otherwise every call uploads again.
            if (!token.trim().equals(lastToken) || !"4.18.292-server-support".equals(lastVersion)
                    || now - lastRegistered >= TOKEN_UPLOAD_MS) {
                sendTokenRegistration(app, token.trim(), 0);
            }
        }
        // Independent of the upload check: Firebase is asked at most once per six hours in this
        // process, even if there is no auth yet.
        if (now - lastTokenRefreshAt >= TOKEN_REFRESH_MS) {
            lastTokenRefreshAt = now;
            refreshFcmRegistration(app);
        }
    }

    /**
     * Null or trimmed tokens shorter than 20 characters are ignored. A valid token is stored
     * before the auth check, so registerCurrent or syncLocale can upload it once a session exists.
     */
    public static void registerToken(Context context, String fcmToken) {
        if (context == null) return;
        Context app = context.getApplicationContext();
        String token = fcmToken == null ? "" : fcmToken.trim();
        if (token.length() < 20) return;
        prefs(app).edit().putString("fcm_token", token).apply();
        ServerSession.ensure(app);
        if (ServerSession.hasAuth(app)) sendTokenRegistration(app, token, 0);
    }

    /**
     * Any throwable from Firebase setup starts the retry chain at attempt 1 instead of
     * propagating.
     */
    public static void refreshFcmRegistration(Context context) {
        if (context == null) return;
        Context app = context.getApplicationContext();
        ServerSession.ensure(app);
        try {
            FirebaseApp.initializeApp(app);
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            firebaseMessaging.g();
            firebaseMessaging.d().addOnCompleteListener(new EngagementCallbackAdapter(app));
        } catch (Throwable ignored) {
            retryRegistration(app, 1);
        }
    }

    public static void onTokenResult(Context context, n5.h task) {
        handleFcmToken(context, task);
    }

    public static void retryTokenRegistration(Context context, String reason, int attempt) {
        sendTokenRetry(context, reason, attempt);
    }

    /**
     * Same fetch as refreshFcmRegistration, but the listener carries the attempt number so that a
     * failure continues the count rather than restarting it.
     */
    private static void doRetryTokenFetch(Context context, int attempt) {
        try {
            FirebaseApp.initializeApp(context);
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            firebaseMessaging.g();
            firebaseMessaging.d().addOnCompleteListener(new UpgradeDialogCallback(attempt, 3, context));
        } catch (Throwable ignored) {
            retryRegistration(context, attempt + 1);
        }
    }

    /**
     * Gives up after attempt 5; the delay is 4 s per attempt capped at 30 s, so attempts 1 to 5
     * wait 4, 8, 12, 16 and 20 s.
     */
    private static void retryRegistration(Context context, int attempt) {
        if (attempt > 5) return;
        new Handler(Looper.getMainLooper()).postDelayed(new MultiTargetRunner(attempt, 2, context),
                Math.min(30_000L, 4_000L * attempt));
    }

    /**
     * Permission is granted: marks the uid as no longer eligible and clears its wait, so granting
     * the permission ends all future prompts for it.
     */
    private static void maybeRequest(Activity activity, String uid) {
        if (Build.VERSION.SDK_INT < 33 || uid == null || uid.isEmpty()) return;
        SharedPreferences p = prefs(activity);
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            p.edit().putBoolean(eligible(uid), false).remove(next(uid)).apply();
            return;
        }
        // A uid with no stored flag is treated as eligible, so accounts never passed to
        // markNewAccount are still asked.
        if (!p.contains(eligible(uid))) p.edit().putBoolean(eligible(uid), true).apply();
        if (!p.getBoolean(eligible(uid), false)) return;
        long now = System.currentTimeMillis();
        if (now < p.getLong(next(uid), 0L) || permissionRequestInFlight) return;
        int attemptNo = p.getInt(attempts(uid), 0);
        // The system prompt was already shown once; point the player to Settings instead.
        if (attemptNo > 0 && !activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            p.edit().putLong(next(uid), now + RETRY_MS).apply();
            showSettingsReminder(activity);
            return;
        }
        try {
            permissionRequestInFlight = true;
            // The counter and the 48-hour wait are saved before requestPermissions, so a crash or
            // a dismissal still counts as an ask.
            p.edit().putInt(attempts(uid), attemptNo + 1).putLong(next(uid), now + RETRY_MS).apply();
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATIONS);
            new Handler(Looper.getMainLooper()).postDelayed(new ServiceRunnable(2), 5000L);
        } catch (Exception ignored) {
            // If requestPermissions throws, the flag is cleared here; otherwise it stays set until
            // resetPermissionInFlight runs.
            permissionRequestInFlight = false;
        }
    }

    public static void clearPermissionInFlight() { resetPermissionInFlight(); }

    private static void resetPermissionInFlight() { permissionRequestInFlight = false; }

    private static void handleRetryToken(Context context, int attempt, n5.h task) {
        if (task.isSuccessful() && task.getResult() != null && !((String) task.getResult()).trim().isEmpty()) registerToken(context, (String) task.getResult());
        else retryRegistration(context, attempt + 1);
    }

    /**
     * A successful non-blank result is cast to String and registered; anything else restarts the
     * retry chain at attempt 1, while handleRetryToken continues from attempt + 1.
     */
    private static void handleFcmToken(Context context, n5.h task) {
        if (task.isSuccessful() && task.getResult() != null && !((String) task.getResult()).trim().isEmpty()) registerToken(context, (String) task.getResult());
        else retryRegistration(context, 1);
    }

    /**
     * The three key builders include the uid, so each account on the device keeps separate prompt
     * state.
     */
    private static String attempts(String uid) { return "attempts_" + uid; }

    private static String eligible(String uid) { return "eligible_" + uid; }

    private static String next(String uid) { return "next_" + uid; }

    private static SharedPreferences prefs(Context context) { return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE); }

    private static void schedulePermissionRequest(Activity activity, String uid) {
        if (activity == null || uid == null || uid.isEmpty()) return;
        // Skips the login, launch, server-select and kingdom-select screens, where no prompt is
        // scheduled.
        if (activity instanceof LoginActivity || activity instanceof LaunchActivity || activity instanceof ServerSelectActivity || activity instanceof KingdomSelectActivity) return;
        int generation = ++permissionGeneration;
        schedulePermissionRequest(activity, uid, generation, 0);
    }

    public static void onSettingsReminderClicked(Activity activity, DialogInterface dialog, int which) { openNotificationSettings(activity, dialog, which); }

    public static void onAttackWarningClicked(Activity activity, DialogInterface dialog, int which) { openAttackSettings(activity, dialog, which); }

    /**
     * Waits 1.8 s first, then re-checks every 650 ms while the window lacks focus. Attempt 5 runs
     * at 1800 + 5 × 650 = 5050 ms, and if focus is still missing the request is dropped.
     */
    private static void schedulePermissionRequest(Activity activity, String uid, int generation, int attempt) {
        long delay = attempt == 0 ? 1800L : 650L;
        MAIN.postDelayed(() -> {
            // A newer schedulePermissionRequest or a finished activity makes this callback stale,
            // so it stops here.
            if (generation != permissionGeneration || activity == null || activity.isFinishing() || activity.isDestroyed()) return;
            if (!activity.hasWindowFocus()) {
                if (attempt < 5) schedulePermissionRequest(activity, uid, generation, attempt + 1);
                return;
            }
            maybeRequest(activity, uid);
        }, delay);
    }

    public static Handler getMainHandler() { return MAIN; }

    public static void sendTokenRegistrationAttempt(Context context, String token, int attempt) {
        sendTokenRegistration(context, token, attempt);
    }

    public static void fetchTokenForRetry(Context context, int attempt) {
        doRetryTokenFetch(context, attempt);
    }

    static void handlePostedValue(Context context, int attempt) { fetchTokenForRetry(context, attempt); }

    static void onPushReceived(Context context, int attempt, n5.h task) { onRetryTokenResult(context, attempt, task); }

    public static void retryTokenRegistrationLater(Context context, String token, int attempt) {
        sendTokenRetryLater(context, token, attempt);
    }

    public static SharedPreferences getPrefs(Context context) {
        return prefs(context);
    }

    public static void onRetryTokenResult(Context context, int attempt, n5.h task) {
        handleRetryToken(context, attempt, task);
    }

    /**
     * Guards against prompting from an activity that is closing or already destroyed.
     */
    private static void requestIfActive(Activity activity, String uid) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        maybeRequest(activity, uid);
    }

    private static void sendTokenRetryLater(Context context, String token, int attempt) {
        sendTokenRegistration(context, token, attempt + 1);
    }

    /**
     * Builds the push-token registration body and posts it with the session's auth token; the
     * reply goes to TokenRegistrationCallback with the same attempt number.
     */
    private static void sendTokenRegistration(Context context, String token, int attempt) {
        try {
            ServerSession.ensure(context);
            String authToken = ServerSession.token(context);
            // A missing auth token or one under 32 characters means the session is not ready. The
            // send is re-posted after 3 s × (attempt + 1), for example 3 s at attempt 0 and 15 s
            // at attempt 4, and stops once attempt reaches 5.
            if (authToken == null || authToken.length() < 32) {
                if (attempt < 5) MAIN.postDelayed(new PushNotificationRunnable(context, token, attempt, 1), 3000L * (attempt + 1));
                return;
            }
            JSONObject body = new JSONObject();
            body.put("action", "register_push_token");
            body.put("token", token);
            body.put("provider", "fcm");
            body.put("platform", "android");
            body.put("package", context.getPackageName());
            body.put("appVersion", "4.18.292-server-support");
            body.put("versionCode", 292);
            body.put("locale", RemoteLanguage.locale(context));
            BackendHttp.postJson(BackendConfig.ENGAGEMENT_URL, body.toString(), authToken, new TokenRegistrationCallback(context, token, attempt));
        } catch (Throwable ignored) {
            prefs(context).edit().putString("fcm_last_error", "registration_exception").apply();
            // An exception while building or posting records a generic error and backs off 4 s ×
            // (attempt + 1), capped at 30 s.
            if (attempt < 5) MAIN.postDelayed(new PushNotificationRunnable(context, token, attempt, 2), Math.min(30_000L, 4_000L * (attempt + 1)));
        }
    }

    private static void sendTokenRetry(Context context, String reason, int attempt) {
        sendTokenRegistration(context, reason, attempt + 1);
    }

    /**
     * Receives the backend reply for a single upload and keeps the token and attempt number it was
     * sent with, so a retry resends the same token.
     */
    static class TokenRegistrationCallback implements BackendHttp.Callback {
        final Context appContext;
        final String token;
        final int attempt;

        public TokenRegistrationCallback(Context context, String token, int attempt) {
            this.appContext = context;
            this.token = token;
            this.attempt = attempt;
        }

        static void retrySend(Context context, String token, int attempt) { resendToken(context, token, attempt); }

        public static void resendToken(Context context, String token, int attempt) {
            resendTokenNow(context, token, attempt);
        }

        private static void resendTokenNow(Context context, String token, int attempt) {
            PushNotifications.sendTokenRegistrationAttempt(context, token, attempt + 1);
        }

        @Override
        public void ok(String json) {
            try {
                JSONObject r = new JSONObject(json);
                // Only an explicit registered flag counts as success; it stores the time, version
                // and token that registerCurrent compares against, resets the failure count and
                // clears the last error.
                if (r.optBoolean("registered", false)) {
                    PushNotifications.getPrefs(appContext).edit()
                            .putLong("fcm_registered_at", System.currentTimeMillis())
                            .putString("fcm_registered_version", "4.18.292-server-support")
                            .putString("fcm_registered_token", token)
                            .putInt("fcm_register_failures", 0)
                            .remove("fcm_last_error")
                            .apply();
                } else {
                    // The error text is taken from the error field, then from the transport field,
                    // and otherwise set to a fixed rejection label.
                    String error = r.optString("error", r.optString("transport", "registration_rejected"));
                    PushNotifications.getPrefs(appContext).edit().putString("fcm_last_error", error).apply();
                    retry();
                }
            } catch (Exception ignored) {
                PushNotifications.getPrefs(appContext).edit().putString("fcm_last_error", "bad_server_response").apply();
                retry();
            }
        }

        @Override
        public void fail(String error) {
            // A null network error is stored as "network" before retrying.
            PushNotifications.getPrefs(appContext).edit().putString("fcm_last_error", error == null ? "network" : error).apply();
            retry();
        }

        /**
         * Allows retries up to attempt 5, waiting 3 s × (attempt + 1) capped at 30 s, so attempt 5
         * waits 18 s. After that it stores attempt + 1 as the failure count and stops.
         */
        private void retry() {
            if (attempt < 6) {
                PushNotifications.getMainHandler().postDelayed(new PushNotificationRunnable(
                        appContext, token, attempt, 0),
                        Math.min(30_000L, 3_000L * (attempt + 1)));
            } else {
                PushNotifications.getPrefs(appContext).edit().putInt("fcm_register_failures", attempt + 1).apply();
            }
        }
    }
}
