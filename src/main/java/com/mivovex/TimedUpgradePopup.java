/*
 * Runs timed upgrades whose state lives in the current save's SharedPreferences: the level sits
 * under the key itself, and the finish time in millis sits under "upgrade_end_" plus the key,
 * compared against GameTime.now. Requests to start an upgrade, finish it with gold or fetch a
 * snapshot go through SupabaseGameApi.core, and their callbacks hop to the UI thread before they
 * write prefs or touch views. A dialog (show) and a small overlay card (bindOverlay) each redraw
 * from prefs about once a second. They do this through a self-rescheduling runnable held in a
 * one-element array. Once a stored finish time has passed, they call reconcileExpired, which
 * throttles per save and key and asks for a snapshot. Snapshot syncs share static state under one
 * lock: at most one request is in flight, queued callbacks are released together, and a debounce
 * window follows each success.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members and process-wide static state, so every activity and screen shares the
 * same snapshot queue and expiry throttle.
 */
public final class TimedUpgradePopup {
    /**
     * Receives a level read from prefs. The dialog calls it on every tick, and the overlay calls
     * it on every idle tick, so implementations get the same value repeatedly.
     */
    public interface Listener { void onChanged(int level); }
    /**
     * Receives a message ready to show the user; the callers here pass it to a toast.
     */
    public interface ErrorListener { void error(String message); }
    /**
     * Minimum gap between two expiry-triggered syncs for the same save and key. With ticks about a
     * second apart, an expired timer asks the server at most about every third tick.
     */
    private static final long EXPIRED_SYNC_THROTTLE_MS = 3000L;
    // Last time an expired timer asked the server for a snapshot, per save and key.
    private static final java.util.concurrent.ConcurrentHashMap<String, Long> LAST_EXPIRED_SYNC = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * A non-forced sync within this many millis of the last successful snapshot is skipped and its
     * callback runs at once. Example: with a success at 10000, a call at 12000 (gap 2000) is
     * skipped, and a call at 14000 (gap 4000) sends a request.
     */
    private static final long SNAPSHOT_DEBOUNCE_MS = 3500L;

    /**
     * Guards snapshotLoading, SNAPSHOT_WAITERS and lastSnapshotSuccess; every read and write of
     * them happens inside this lock.
     */
    private static final Object SNAPSHOT_LOCK = new Object();
    /**
     * Callbacks of every caller that asked for a sync while one was pending or being started;
     * finishSnapshot drains this list exactly once per request.
     */
    private static final java.util.ArrayList<Runnable> SNAPSHOT_WAITERS = new java.util.ArrayList<>();
    /**
     * True from the moment a snapshot request is started until finishSnapshot runs; while it is
     * true, new callers only queue their callbacks.
     */
    private static boolean snapshotLoading = false;
    /**
     * Starts at 0, so the first non-forced sync always passes the debounce check. It is updated
     * only on success, so a failure never suppresses a retry.
     */
    private static long lastSnapshotSuccess = 0L;

    private TimedUpgradePopup() {}

    /**
     * Delegates to the full overload with the last flag set to true.
     */
    public static void show(Activity activity, String name, String key, int imp, Listener listener) {
        show(activity, name, key, imp, listener, true);
    }

    /**
     * Forced: skips the debounce check, but still joins a request already in flight instead of
     * starting a second one.
     */
    public static void syncServerNow(Activity activity, Runnable done) {
        syncServerInternal(activity, done, true);
    }

    /**
     * Not forced: may run done right away without any network call when the last success is
     * recent.
     */
    public static void syncServer(Activity activity, Runnable done) {
        syncServerInternal(activity, done, false);
    }

    /**
     * Snapshots the waiter list and clears the loading flag inside the lock, then runs the waiters
     * outside it. This way a waiter that calls syncServer again starts a fresh request instead of
     * queueing on the finished one.
     */
    private static void finishSnapshot(boolean success) {
        java.util.ArrayList<Runnable> waiters;
        synchronized (SNAPSHOT_LOCK) {
            if (success) {
                lastSnapshotSuccess = System.currentTimeMillis();
            }
            snapshotLoading = false;
            waiters = new java.util.ArrayList<>(SNAPSHOT_WAITERS);
            SNAPSHOT_WAITERS.clear();
        }
        // Each waiter runs on whatever thread called finishSnapshot, and one throwing waiter is
        // swallowed so the remaining ones still run.
        for (Runnable waiter : waiters) {
            try {
                waiter.run();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Without auth, done runs immediately and nothing is requested. Otherwise done is queued
     * before the in-flight check, so the caller that starts the request and callers that join it
     * are all released by the same finishSnapshot.
     */
    private static void syncServerInternal(Activity activity, Runnable done, boolean force) {
        if (!ServerSession.hasAuth(activity)) {
            if (done != null) done.run();
            return;
        }

        synchronized (SNAPSHOT_LOCK) {
            long now = System.currentTimeMillis();
            boolean tooSoon = !force && (now - lastSnapshotSuccess) < SNAPSHOT_DEBOUNCE_MS;
            if (tooSoon) {
                // Runs on the caller's thread while the lock is still held, before this method
                // returns.
                if (done != null) done.run();
                return;
            }
            if (done != null) SNAPSHOT_WAITERS.add(done);
            if (snapshotLoading) {
                return;
            }
            // The caller that flips the flag is the only one that sends the request below; the
            // others already returned.
            snapshotLoading = true;
        }

        // The sync stays marked loading until some path calls onSnapshotFinished (applySnapshot
        // and onSnapshotFailed below do). Until then, later callers only queue.
        try {
            SupabaseGameApi.core("snapshot", new JSONObject(), new SnapshotCallback(activity));
        } catch (Exception ignored) {
            // If building or sending the request throws synchronously, this releases the queued
            // callbacks and clears the flag, so syncing is not left stuck.
            finishSnapshot(false);
        }
    }

    /**
     * May start an asynchronous sync for an expired timer, but returns the level stored right now,
     * clamped to at least 0 and defaulting to 0; the fallback argument is not read here.
     */
    public static int currentLevel(Activity activity, String key, int fallback) {
        SharedPreferences prefs = activity.getSharedPreferences(ServerSession.localSaveKey(), Activity.MODE_PRIVATE);
        reconcileExpired(activity, prefs, key, null);
        return Math.max(0, prefs.getInt(key, 0));
    }

    /**
     * Finishes with gold without opening the dialog; success reports the level the gold flow
     * already stored, and any error becomes a long toast.
     */
    public static void upgradeInstant(Activity activity, String name, String key, int imp, Listener listener) {
        SharedPreferences prefs = activity.getSharedPreferences(ServerSession.localSaveKey(), Activity.MODE_PRIVATE);
        finishWithGold(activity, prefs, key, imp, new Runnable() {
            @Override public void run() {
                onInstantUpgradeDone(prefs, key, activity, name, listener);
            }
        }, new ErrorListener() {
            @Override public void error(String message) {
                showToast(activity, message);
            }
        });
    }

    /**
     * Same as onInstantUpgradeDone, under another name.
     */
    public static void showInstantUpgradeToast(SharedPreferences prefs, String key, Activity activity, String name, Listener listener) { onInstantUpgradeDone(prefs, key, activity, name, listener); }
    /**
     * Reads the level after the gold flow has stored it (default 0, clamped), shows a short toast
     * with it and passes it to the listener.
     */
    public static void onInstantUpgradeDone(SharedPreferences prefs, String key, Activity activity, String name, Listener listener) {
        int newLv = Math.max(0, prefs.getInt(key, 0));
        GameToast.makeText(activity, "تمت ترقية " + name + " فورًا إلى المستوى " + newLv, android.widget.Toast.LENGTH_SHORT).show();
        if (listener != null) listener.onChanged(newLv);
    }

    /**
     * Reconciles before building the views, so an already-expired timer may be syncing by the time
     * the dialog first draws.
     */
    public static void show(Activity activity, String name, String key, int imp, Listener listener, boolean showEngineerFinger) {
        SharedPreferences prefs = activity.getSharedPreferences(ServerSession.localSaveKey(), Activity.MODE_PRIVATE);
        reconcileExpired(activity, prefs, key, null);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(dp(activity, 22), dp(activity, 18), dp(activity, 22), dp(activity, 16));
        GradientDrawable back = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF10283D, 0xFF061421});
        back.setStroke(dp(activity, 2), 0xFFE5B64D);
        back.setCornerRadius(dp(activity, 26));
        box.setBackground(back);
        box.setElevation(dp(activity, 12));

        TextView crown = text(activity, "♛", 27f, 0xFFFFD36B);
        // -1 is MATCH_PARENT; the heights are fixed in dp.
        box.addView(crown, new LinearLayout.LayoutParams(-1, dp(activity, 38)));
        TextView title = text(activity, name, 22f, 0xFFFFD36B);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        box.addView(title, new LinearLayout.LayoutParams(-1, dp(activity, 42)));
        TextView levelText = text(activity, "", 15f, 0xFFFFFFFF);
        GradientDrawable levelBack = new GradientDrawable();
        levelBack.setColor(0xA91A3048);
        levelBack.setStroke(dp(activity, 1), 0xFF8BA1B5);
        levelBack.setCornerRadius(dp(activity, 20));
        levelText.setBackground(levelBack);
        LinearLayout.LayoutParams levelLp = new LinearLayout.LayoutParams(dp(activity, 180), dp(activity, 42));
        levelLp.setMargins(0, dp(activity, 5), 0, dp(activity, 10));
        box.addView(levelText, levelLp);

        TextView status = text(activity, "", 14f, 0xFFFFE29A);
        status.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        box.addView(status, new LinearLayout.LayoutParams(-1, dp(activity, 38)));
        TextView cost = text(activity, "", 14f, 0xFF9AD9FF);
        box.addView(cost, new LinearLayout.LayoutParams(-1, dp(activity, 42)));

        ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // Progress is never proportional, because no start time is stored. It is indeterminate
        // while running, full (1000) while waiting for the server, and 0 when idle.
        progress.setMax(1000);
        progress.setProgressTintList(ColorStateList.valueOf(0xFFFFC857));
        progress.setProgressBackgroundTintList(ColorStateList.valueOf(0xFF263B50));
        LinearLayout.LayoutParams progLp = new LinearLayout.LayoutParams(-1, dp(activity, 8));
        progLp.setMargins(dp(activity, 8), 0, dp(activity, 8), dp(activity, 15));
        box.addView(progress, progLp);

        LinearLayout actions = new LinearLayout(activity);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.CENTER);

        Button finish = new Button(activity);
        finish.setText("إنهاء الترقية بالذهب");
        int finishIcon = dp(activity, 20);
        RemoteStyleAssets.applyCompoundStart(finish, R.drawable.icon_finish_now, finishIcon);
        finish.setCompoundDrawablePadding(dp(activity, 4));
        RoyalUi.button(finish);
        Button upgrade = new Button(activity);
        upgrade.setText("ترقية");
        upgrade.setCompoundDrawables(null, null, null, null);
        RoyalUi.green(upgrade);
        // Width 0 with weight 1 splits the row evenly between the two buttons; the same params
        // object is shared by both.
        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(0, dp(activity, 48), 1);
        buttonLp.setMargins(dp(activity, 4), 0, dp(activity, 4), 0);
        actions.addView(finish, buttonLp);
        actions.addView(upgrade, buttonLp);
        box.addView(actions, new LinearLayout.LayoutParams(-1, dp(activity, 50)));

        AlertDialog dialog = new LocalizedAlertDialogBuilder(activity).setView(box).create();
        Handler handler = new Handler(Looper.getMainLooper());
        // A one-element array lets the lambda refer to itself, for rescheduling and for the
        // reconcile callback; it must be filled before anything runs it.
        Runnable[] update = new Runnable[1];
        update[0] = () -> {
            // Defaults to 1 here, while most other readers in this class default to 0, so a
            // missing key shows as level 1 in the dialog.
            int current = Math.max(0, prefs.getInt(key, 1));
            long end = prefs.getLong(endKey(key), 0L);
            long left = Math.max(0L, end - GameTime.now(activity));
            // Example: end 100000 with now 100500 gives left 0 and expired true. With end 0 (no
            // timer), left is 0 but expired is false, which leads to the idle branch.
            boolean expiredPendingServer = end > 0L && left <= 0L;
            if (expiredPendingServer) {
                // The callback redraws only if the dialog is still showing, so a snapshot that
                // arrives after dismissal touches no views.
                reconcileExpired(activity, prefs, key, () -> TimedUpgradePopup.runIfShowing(dialog, update));
            }
            // Server-configured cap, clamped to 0..100000 and defaulting to 0; 0 hides the "/ max"
            // part of the label.
            int max = ServerUiConfig.getClampedInt(activity, "buildingMaxLevel", 0, 0, 100000);
            String levelLabel;
            if (max > 0) {
                levelLabel = "المستوى  " + current + " / " + max;
            } else {
                levelLabel = "المستوى  " + current;
            }
            levelText.setText(levelLabel);
            status.setText("");
            status.setVisibility(View.GONE);
            // Three states: running (countdown, only gold allowed), expired but unconfirmed (both
            // buttons off until a snapshot clears the end key), and idle (upgrade allowed).
            if (left > 0) {
                progress.setIndeterminate(true);
                cost.setText("متبقي  " + format(left));
                upgrade.setEnabled(false);
                upgrade.setText("جارٍ الترقية");
                finish.setEnabled(true);
                finish.setText("إنهاء المستوى بالذهب");
            } else if (expiredPendingServer) {
                progress.setIndeterminate(false);
                progress.setProgress(1000);
                cost.setText("جارٍ تأكيد الترقية من السيرفر…");
                upgrade.setEnabled(false);
                upgrade.setText("جارٍ التأكيد");
                finish.setEnabled(false);
                finish.setText("انتظر تأكيد السيرفر");
            } else {
                progress.setIndeterminate(false);
                progress.setProgress(0);
                cost.setText("مدة وتكلفة الترقية يحددهما السيرفر");
                upgrade.setEnabled(true);
                upgrade.setText("ترقية");
                finish.setEnabled(true);
                finish.setText("إنهاء بالذهب");
            }
            // Runs on every tick, not just when the level changes.
            if (listener != null) listener.onChanged(current);
            if (dialog.isShowing()) {
                // Removing first ensures that direct calls (from show, gold completion or
                // reconcile) leave only one pending tick instead of stacking several.
                handler.removeCallbacks(update[0]);
                handler.postDelayed(update[0], GameTime.nextSecondDelay(activity));
            }
        };

        upgrade.setOnClickListener(new TimedUpgradeClickListener(prefs, key, activity, upgrade, listener, dialog));
        finish.setOnClickListener(new TimedUpgradeClickListener2(finish, activity, prefs, key, imp, update, listener, dialog));
        dialog.setOnShowListener(new DialogShowListener3(dialog, activity, update, 2));
        // Cancels the pending tick so nothing redraws or calls the listener after dismissal.
        dialog.setOnDismissListener(dismissed -> handler.removeCallbacks(update[0]));
        dialog.show();
    }
    /**
     * Disables the button before sending so a second tap cannot submit twice; it stays disabled
     * until the success or error object passed here re-enables it.
     */
    public static void onUpgradeWithGoldClick(Button finish, Activity activity, SharedPreferences prefs, String key, int imp, Handler handler, Runnable[] update, Listener listener, android.view.View entry) {
        finish.setEnabled(false);
        TimedUpgradePopup.finishWithGold(activity, prefs, key, imp,
                new MultiArgRunnable(finish, handler, update, listener, prefs, key, 2),
                new TimedUpgradeErrorListener(finish, activity, 1));
    }
    /**
     * Returns without running done when there is no timer (0), when the timer is still in the
     * future, or when throttled. This differs from syncServer, which always runs done eventually.
     */
    private static void reconcileExpired(Activity activity, SharedPreferences prefs, String key, Runnable done) {
        long until = prefs.getLong(endKey(key), 0L);
        long now = GameTime.now(activity);
        if (until <= 0L || until > now) {
            return;
        }
        // Includes the save key, so switching saves does not share throttle windows between saves.
        String throttleKey = ServerSession.localSaveKey() + "|" + key;
        Long last = LAST_EXPIRED_SYNC.get(throttleKey);
        // Example: last sync at 48500 and now 50000 gives a gap of 1500, under 3000, so it skips;
        // at 51500 the gap is 3000 and it proceeds.
        if (last != null && now - last.longValue() < EXPIRED_SYNC_THROTTLE_MS) {
            return;
        }
        // Records the time before syncing, so a sync that fails or is debounced still counts
        // against the throttle.
        LAST_EXPIRED_SYNC.put(throttleKey, now);
        syncServer(activity, done);
    }

    public static void runIfShowing(AlertDialog dialog, Runnable[] update) {
        if (dialog.isShowing()) update[0].run();
    }

    /**
     * Captures the level before the request so the callback can check that the server actually
     * raised it; the imp argument is not read here.
     */
    private static void finishWithGold(Activity activity, SharedPreferences prefs, String key, int imp, Runnable success, ErrorListener error) {
        int before = Math.max(0, prefs.getInt(key, 0));
        // Gold finishing requires auth and a non-empty server address; otherwise the error
        // listener gets a message and no request is made.
        if (!ServerSession.hasAuth(activity) || ServerSession.currentServer() == null || ServerSession.currentServer().isEmpty()) {
            error.error("يلزم الاتصال بالسيرفر لاستخدام الترقية الفورية");
            return;
        }
        try {
            JSONObject args = new JSONObject();
            args.put("targetKey", key);
            SupabaseGameApi.core("upgrade_with_gold", args, new FinishWithGoldCallback(activity, error, key, prefs, before, success));
        } catch (Exception ignored) {
            error.error("تعذر إنهاء الترقية على السيرفر");
        }
    }

    /**
     * Rounds up to whole seconds and never splits out hours. Examples: 61001 ms becomes 62 s,
     * shown as "01:02"; 1 ms shows as 1 second; 3700000 ms shows as "61:40". Locale.US keeps the
     * digits ASCII.
     */
    private static String format(long ms) {
        long seconds = (ms + 999L) / 1000L;
        long minutes = seconds / 60L;
        long remaining = seconds % 60L;
        if (minutes > 0L) {
            return String.format(java.util.Locale.US, "%02d:%02d", minutes, remaining);
        }
        return remaining + " ث";
    }
    private static long parseServerTime(String text) { return GameTime.parse(text); }

    /**
     * Reads the stored finish time without reconciling; returns 0 both when there is no timer and
     * when it has passed.
     */
    public static long remaining(Activity activity, String key) {
        SharedPreferences prefs = activity.getSharedPreferences(ServerSession.localSaveKey(), Activity.MODE_PRIVATE);
        long end = prefs.getLong(endKey(key), 0L);
        return Math.max(0L, end - GameTime.now(activity));
    }

    /**
     * Rounds half up and never returns less than 1 pixel, so dp(activity, 0) gives 1 px.
     */
    private static int dp(Activity activity, float value) {
        return Math.max(1, (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f));
    }

    private static TextView text(Activity activity, String value, float size, int color) {
        TextView text = new TextView(activity);
        text.setText(value);
        text.setTextSize(size);
        text.setTextColor(color);
        text.setGravity(Gravity.CENTER);
        // These padding values are raw pixels, not dp.
        text.setPadding(6, 7, 6, 7);
        return text;
    }

    /**
     * The prefs key for a finish time, shared by every reader and writer here; for example, "b0"
     * maps to "upgrade_end_b0".
     */
    private static String endKey(String key) { return "upgrade_end_" + key; }

    public static long parseFinishTime(String value) { return parseServerTime(value); }

    public static void showToast(Activity activity, String message) {
        GameToast.makeText(activity, message, android.widget.Toast.LENGTH_LONG).show();
    }
    public static void showError(Activity activity, String message) { showToast(activity, message); }

    /**
     * The overlay's counterpart of runIfShowing: it redraws only while the overlay is attached.
     */
    public static void runIfAttached(android.widget.FrameLayout overlay, Runnable[] update) {
        if (overlay.isAttachedToWindow()) {
            update[0].run();
        }
    }

    public static String upgradeEndKey(String key) { return endKey(key); }

    /**
     * Starts an upgrade without a dialog. Unlike onUpgradeButtonClick, it makes no auth check
     * first; the reply is handled by DirectUpgradeCallback.onStarted.
     */
    public static void startDirect(Activity activity, String title, String key, int improvement, Listener listener) {
        SharedPreferences prefs = activity.getSharedPreferences(ServerSession.localSaveKey(), Activity.MODE_PRIVATE);
        int before = Math.max(0, prefs.getInt(key, 0));
        try {
            JSONObject args = new JSONObject();
            args.put("targetKey", key);
            SupabaseGameApi.core("upgrade", args, new DirectUpgradeCallback(activity, prefs, key, title, listener, before));
        } catch (Exception ignored) {
            RoyalDialog.problem(activity, "تعذر تجهيز طلب الترقية.");
        }
    }

    public static long serverFinishTime(JSONObject value) {
        return serverFinishMillis(value);
    }

    /**
     * Public entry that lets code outside this class end the pending snapshot and release its
     * waiters.
     */
    public static void onSnapshotFinished(boolean success) {
        finishSnapshot(success);
    }

    /**
     * Reads job.finish_at, then job.finishAt. It returns 0 when the job is absent, the value is
     * empty or parsing throws; callers treat 0 as having no finish time.
     */
    private static long serverFinishMillis(JSONObject data) {
        try {
            JSONObject job = data.optJSONObject("job");
            if (job == null) return 0L;
            String value = job.optString("finish_at", job.optString("finishAt", ""));
            return value.isEmpty() ? 0L : GameTime.parse(value);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    public static String arabicError(String error) {
        return errorAr(error);
    }

    /**
     * Matches codes by substring in a fixed order, so the first match wins; for example, a message
     * containing both BUILDING_QUEUE_BUSY and TRY_AGAIN gets the queue text. "HTTP 503" maps to a
     * generic server message, unknown text passes through unchanged, and null gets a generic
     * message.
     */
    private static String errorAr(String error) {
        if (error == null) return "تعذر تنفيذ العملية";
        if (error.contains("BUILDING_QUEUE_BUSY")) return "يوجد مبنى قيد الترقية حاليًا — انتظر انتهاءه أو استخدم إنهاء بالذهب";
        if (error.contains("RESOURCE_QUEUE_BUSY")) return "يوجد مورد قيد الترقية بالفعل";
        if (error.contains("JOB_RUNNING")) return "هذه الترقية جارية بالفعل";
        if (error.contains("INSUFFICIENT_RESOURCES")) return "الموارد غير كافية للترقية";
        if (error.contains("INSUFFICIENT_GOLD")) return "الذهب غير كافٍ";
        if (error.contains("MAX_LEVEL")) return "وصلت إلى أقصى مستوى";
        if (error.contains("JOB_MISSING")) return "لا توجد ترقية جارية";
        if (error.contains("TRY_AGAIN")) return "تم تحديث المبنى في نفس اللحظة — حاول مرة أخرى";
        if (error.contains("BAD_TARGET")) return "هذا المبنى غير متاح للترقية حاليًا";
        if (error.contains("SERVER_REQUIRED")) return "جاري إعادة ربط اللعبة بالسيرفر — حاول مرة أخرى";
        if (error.startsWith("HTTP 4") || error.startsWith("HTTP 5")) return "تعذر تنفيذ العملية على السيرفر الآن";
        return error;
    }

    public static void enableAndShowError(Button upgrade, Activity activity, String message) {
        upgrade.setEnabled(true);
        GameToast.makeText(activity, message, android.widget.Toast.LENGTH_LONG).show();
    }

    /**
     * Same as enableAndShowError except that the toast is short.
     */
    public static void enableAndShowToast(Button upgrade, Activity activity, String message) {
        upgrade.setEnabled(true);
        GameToast.makeText(activity, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * Re-enables the gold button, then drops the pending tick and redraws at once, so the cleared
     * end key shows immediately and only one tick is rescheduled.
     */
    public static void onGoldUpgradeDone(Button finish, Handler handler, Runnable[] update, Listener listener, SharedPreferences prefs, String key) {
        finish.setEnabled(true);
        handler.removeCallbacks(update[0]);
        update[0].run();
        if (listener != null) listener.onChanged(Math.max(0, prefs.getInt(key, 0)));
    }

    /**
     * Records the level before the request and checks auth and server first. The button is
     * disabled with a busy label until DialogUpgradeCallback restores it or dismisses the dialog.
     */
    public static void onUpgradeButtonClick(SharedPreferences prefs, String key, Activity activity, Button upgrade, Listener listener, AlertDialog dialog, android.view.View entry) {
        int before = Math.max(0, prefs.getInt(key, 0));
        if (!ServerSession.hasAuth(activity) || ServerSession.currentServer() == null || ServerSession.currentServer().isEmpty()) {
            RoyalDialog.problem(activity, "يلزم تسجيل الدخول والاتصال بالسيرفر لتطوير المبنى.");
            return;
        }
        upgrade.setEnabled(false);
        upgrade.setText("جارٍ بدء الترقية…");
        try {
            JSONObject args = new JSONObject();
            args.put("targetKey", key);
            SupabaseGameApi.core("upgrade", args, new DialogUpgradeCallback(activity, upgrade, prefs, key, listener, before, dialog));
        } catch (Exception ignored) {
            upgrade.setEnabled(true);
            upgrade.setText("ترقية");
            RoyalDialog.problem(activity, "تعذر بدء الترقية على السيرفر.");
        }
    }

    /**
     * Clears the window background so the rounded box shows through, and sets the width to 88% of
     * the screen (1080 px gives 950). The first update run then starts ticking, because the dialog
     * is now showing.
     */
    public static void onDialogShown(android.app.AlertDialog dialog, android.app.Activity activity, Runnable[] update, android.content.DialogInterface shown) {
        android.view.Window w = dialog.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
            w.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.88f), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        update[0].run();
    }

    /**
     * Reads the level with a floor of 1, redraws and reports it, then dismisses; the dismiss
     * listener cancels the tick that this redraw scheduled.
     */
    public static void onUpgradeFinished(SharedPreferences prefs, String key, Runnable[] update, Listener listener, Activity activity, AlertDialog dialog) {
        int newLv = Math.max(1, prefs.getInt(key, 1));
        update[0].run();
        if (listener != null) listener.onChanged(newLv);
        GameToast.makeText(activity, "تمت الترقية بالذهب بنجاح إلى المستوى " + newLv, android.widget.Toast.LENGTH_LONG).show();
        dialog.dismiss();
    }

    public static void onInstantUpgradeClick(Button finish, Activity activity, SharedPreferences prefs, String key, int imp, Runnable[] update, Listener listener, AlertDialog dialog, android.view.View v2) {
        // Disables the button first to block repeat taps while the gold request is pending.
        finish.setEnabled(false);
        TimedUpgradePopup.finishWithGold(activity, prefs, key, imp,
                new MultiArgRunnable(prefs, key, update, listener, activity, dialog),
                new TimedUpgradeErrorListener(finish, activity, 0));
    }

    public static void bindOverlay(Activity activity, android.widget.FrameLayout overlay, String key, int imp, Listener listener) {
        // Clipping is turned off so the card can draw beyond the overlay's bounds; the high
        // elevation and translationZ raise it above its siblings.
        overlay.setClipChildren(false);
        overlay.setClipToPadding(false);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        card.setPadding(dp(activity, 3), dp(activity, 2), dp(activity, 3), dp(activity, 2));
        GradientDrawable back = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFA123553, 0xFA061522});
        back.setCornerRadius(dp(activity, 12));
        back.setStroke(dp(activity, 1.5f), 0xFFFFD36B);
        card.setBackground(back);
        card.setElevation(dp(activity, 100));
        card.setTranslationZ(dp(activity, 100));
        // In landscape, the card, text and button use smaller sizes.
        boolean landscape = activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;

        TextView timer = text(activity, "", landscape ? 9.5f : 11.5f, 0xFFFFFFFF);
        timer.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        card.addView(timer, new LinearLayout.LayoutParams(-1, dp(activity, landscape ? 18 : 22)));

        Button gold = new Button(activity);
        gold.setText("إنهاء بالذهب");
        gold.setAllCaps(false);
        gold.setTextSize(landscape ? 8.5f : 9.5f);
        gold.setPadding(0, 0, 0, 0);
        RoyalUi.button(gold);
        card.addView(gold, new LinearLayout.LayoutParams(-1, dp(activity, landscape ? 26 : 34)));

        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                dp(activity, landscape ? 104 : 116), dp(activity, landscape ? 46 : 60), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        lp.topMargin = dp(activity, 0);
        overlay.addView(card, lp);
        // The card starts hidden; the update below shows it only while a timer runs or waits for
        // server confirmation.
        card.setVisibility(View.GONE);
        overlay.post(new MultiTaskRunnable(20, card));

        SharedPreferences prefs = activity.getSharedPreferences(ServerSession.localSaveKey(), Activity.MODE_PRIVATE);
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable[] update = new Runnable[1];
        // The overlay ticker: it shows a countdown while running and a disabled gold button while
        // expired. When idle, it hides the card and calls the listener on each tick.
        update[0] = () -> {
            long end = prefs.getLong(endKey(key), 0L);
            long left = Math.max(0L, end - GameTime.now(activity));
            boolean expired = end > 0L && left <= 0L;
            if (expired) reconcileExpired(activity, prefs, key, new ArgumentRunnableDispatcher(overlay, 5, update));
            card.setVisibility(left > 0L || expired ? View.VISIBLE : View.GONE);
            if (left > 0L) {
                timer.setText("متبقي " + format(left));
                gold.setEnabled(true);
            } else if (expired) {
                timer.setText("تأكيد السيرفر…");
                gold.setEnabled(false);
            } else if (listener != null) {
                listener.onChanged(Math.max(0, prefs.getInt(key, 0)));
            }
            // Reschedules only while attached; detaching stops the ticks, and reattaching restarts
            // them through the listener below.
            if (overlay.isAttachedToWindow()) {
                handler.removeCallbacks(update[0]);
                handler.postDelayed(update[0], GameTime.nextSecondDelay(activity));
            }
        };

        gold.setOnClickListener(new TimedUpgradeClickListener2(gold, activity, prefs, key, imp, handler, update, listener));
        overlay.addOnAttachStateChangeListener(new android.view.View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(android.view.View v) { handler.removeCallbacks(update[0]); update[0].run(); }
            @Override public void onViewDetachedFromWindow(android.view.View v) { handler.removeCallbacks(update[0]); }
        });
        // The first run is posted rather than called directly, so it happens after the current
        // layout pass.
        overlay.post(update[0]);
    }

    /**
     * Handles the reply to an upgrade started from the dialog; both outcomes run on the UI thread
     * because they touch the button and the dialog.
     */
    static class DialogUpgradeCallback implements SupabaseGameApi.Callback {
        final Activity activity;
        final Button upgrade;
        final SharedPreferences prefs;
        final String levelKey;
        final TimedUpgradePopup.Listener listener;
        /**
         * The level before the request. Starting an upgrade only sets a timer, so the listener is
         * given this unchanged level.
         */
        final int lv;
        final AlertDialog dialog;

        public DialogUpgradeCallback(Activity activity, Button upgrade, SharedPreferences prefs, String levelKey, TimedUpgradePopup.Listener listener, int lv, AlertDialog dialog) {
            this.activity = activity;
            this.upgrade = upgrade;
            this.prefs = prefs;
            this.levelKey = levelKey;
            this.listener = listener;
            this.lv = lv;
            this.dialog = dialog;
        }

        public static void showFailure(Button upgrade, Activity activity, String message) {
            upgrade.setEnabled(true);
            upgrade.setText("ترقية");
            RoyalDialog.problem(activity, "تعذر بدء الترقية", RoyalDialog.friendlyProblem(message));
        }

        /**
         * A reply carrying an "error" field counts as a failure even though the call itself
         * succeeded.
         */
        @Override public void ok(JSONObject data) {
            activity.runOnUiThread(() -> {
                if (data.has("error")) {
                    upgrade.setEnabled(true);
                    upgrade.setText("ترقية");
                    RoyalDialog.problem(activity, "تعذر بدء الترقية", RoyalDialog.friendlyProblem(data.optString("error", "تعذرت الترقية")));
                    return;
                }
                long finish = TimedUpgradePopup.serverFinishTime(data);
                long serverDurationSec = data.optLong("durationSec", data.optLong("durationSeconds", 0L));
                long now = GameTime.now(activity);
                // When the server's finish time is not in the future but a duration is given, the
                // finish time is computed locally. Example: now 1000000 with finish 0 and
                // durationSec 30 gives 1030000. With neither value, 0 is stored, which every
                // reader treats as having no timer.
                long targetFinish = (finish <= now && serverDurationSec > 0L)
                        ? now + Math.max(1L, serverDurationSec) * 1000L
                        : finish;
                SharedPreferences.Editor editor = prefs.edit()
                        .putLong(TimedUpgradePopup.upgradeEndKey(levelKey), targetFinish);
                // Only the resources present in the reply are overwritten, each clamped to at
                // least 0.
                JSONObject state = data.optJSONObject("state");
                if (state != null) {
                    if (state.has("food")) editor.putLong("food", Math.max(0L, state.optLong("food", 0L)));
                    if (state.has("wood")) editor.putLong("wood", Math.max(0L, state.optLong("wood", 0L)));
                    if (state.has("stone")) editor.putLong("stone", Math.max(0L, state.optLong("stone", 0L)));
                    if (state.has("iron")) editor.putLong("iron", Math.max(0L, state.optLong("iron", 0L)));
                    if (state.has("gold")) editor.putLong("gold", Math.max(0L, state.optLong("gold", 0L)));
                }
                editor.apply();
                if (listener != null) listener.onChanged(lv);
                // The dialog closes once the timer is stored; the overlay or a reopened dialog
                // then shows the countdown.
                dialog.dismiss();
            });
        }

        @Override public void fail(String error) {
            activity.runOnUiThread(new ActionRunnable2(upgrade, activity, error, 21, false));
        }
    }

    /**
     * Carries the level from before the gold request, so the reply can be checked for a real
     * increase before success runs.
     */
    static class FinishWithGoldCallback implements SupabaseGameApi.Callback {
        final Activity activity;
        final TimedUpgradePopup.ErrorListener listener;
        final String key;
        final SharedPreferences preferences;
        final int before;
        final Runnable done;

        public FinishWithGoldCallback(Activity activity,
                            TimedUpgradePopup.ErrorListener listener,
                            String key,
                            SharedPreferences preferences,
                            int before,
                            Runnable done) {
            this.activity = activity;
            this.listener = listener;
            this.key = key;
            this.preferences = preferences;
            this.before = before;
            this.done = done;
        }

        @Override public void ok(JSONObject data) {
            activity.runOnUiThread(new TimedUpgradeRunnable(data, listener, key, activity, preferences, before, done));
        }

        @Override public void fail(String error) {
            activity.runOnUiThread(new ActivityActionTask(listener, 6, error));
        }

        /**
         * If the reply lists this building, its level must exceed before; otherwise a snapshot is
         * requested and an error shown. If the building is not listed, a full snapshot is fetched and
         * TimedUpgradeTask checks the result.
         */
        public static void onVerifiedState(JSONObject data, TimedUpgradePopup.ErrorListener listener, String key, Activity activity, SharedPreferences preferences, int before, Runnable done) {
            if (data.has("error")) {
                listener.error(TimedUpgradePopup.arabicError(data.optString("error", "تعذر إنهاء الترقية")));
                return;
            }
            JSONObject state = data.optJSONObject("state");
            JSONObject buildings = state == null ? null : state.optJSONObject("buildings");
            if (buildings != null && buildings.has(key)) {
                // A non-integer value falls back to before, which then fails the check. Example:
                // with before 4, a server value of 5 stores 5 and clears the timer, while a value
                // of 4 triggers a sync and an error.
                int newLv = Math.max(0, buildings.optInt(key, before));
                if (newLv <= before) {
                    TimedUpgradePopup.syncServer(activity, null);
                    listener.error("لم يؤكد السيرفر اكتمال الترقية");
                    return;
                }
                // Writing the new level and removing the end key in one edit stops both the dialog
                // and the overlay from showing a timer.
                SharedPreferences.Editor editor = preferences.edit().putInt(key, newLv).remove(TimedUpgradePopup.upgradeEndKey(key));
                if (state.has("gold")) editor.putLong("gold", Math.max(0L, state.optLong("gold", 0L)));
                editor.apply();
                done.run();
                return;
            }
            TimedUpgradePopup.syncServer(activity, new TimedUpgradeTask(preferences, key, before, done, listener));
        }

        /**
         * Reads the level with a default of 1 and requires it to be strictly greater than before;
         * on success it clears the end key before running done.
         */
        public static void completeIfLevelReached(SharedPreferences preferences, String key, int before, Runnable done, TimedUpgradePopup.ErrorListener listener) {
            if (preferences.getInt(key, 1) > before) {
                preferences.edit().remove(TimedUpgradePopup.upgradeEndKey(key)).apply();
                done.run();
                return;
            }
            listener.error("تعذر تأكيد مستوى المبنى من السيرفر — حاول مرة أخرى");
        }

        public static void reportError(TimedUpgradePopup.ErrorListener listener, String error) {
            listener.error(TimedUpgradePopup.arabicError(error));
        }
    }

    /**
     * Handles the reply to startDirect; it holds no views, so its results are a toast, a problem
     * dialog and the listener.
     */
    static class DirectUpgradeCallback implements SupabaseGameApi.Callback {
        final Activity activity;
        final SharedPreferences prefs;
        final String key;
        final String title;
        final TimedUpgradePopup.Listener listener;
        final int lv;

        public DirectUpgradeCallback(Activity activity, SharedPreferences prefs, String key, String title, TimedUpgradePopup.Listener listener, int lv) {
            this.activity = activity;
            this.prefs = prefs;
            this.key = key;
            this.title = title;
            this.listener = listener;
            this.lv = lv;
        }

        @Override public void ok(JSONObject data) {
            activity.runOnUiThread(new TimedUpgradeRunnable(data, activity, prefs, key, title, listener, lv));
        }

        @Override public void fail(String error) {
            activity.runOnUiThread(new ActivityMessageRunnable(activity, error, 0));
        }

        /**
         * Unlike the dialog callback, this writes only the finish time; resources from the reply
         * are not stored.
         */
        public static void onStarted(JSONObject data, Activity activity, SharedPreferences prefs, String key, String title, TimedUpgradePopup.Listener listener, int lv) {
            if (data.has("error")) {
                RoyalDialog.problem(activity, "تعذر بدء الترقية", RoyalDialog.friendlyProblem(data.optString("error", "تعذرت الترقية")));
                return;
            }
            long serverDurationSec = data.optLong("durationSec", data.optLong("durationSeconds", 0L));
            JSONObject job = data.optJSONObject("job");
            // Nested defaults try finish_at first, then ends_at, then endsAt; an absent job or key
            // gives an empty string.
            String finishRaw = job == null ? "" : job.optString("finish_at", job.optString("ends_at", job.optString("endsAt", "")));
            long finish = TimedUpgradePopup.parseFinishTime(finishRaw);
            long now = GameTime.now(activity);
            long targetFinish = (finish <= now && serverDurationSec > 0L)
                    ? now + Math.max(1L, serverDurationSec) * 1000L
                    : finish;
            prefs.edit().putLong(TimedUpgradePopup.upgradeEndKey(key), targetFinish).apply();
            GameToast.makeText(activity, "بدأت ترقية " + title, Toast.LENGTH_SHORT).show();
            // Reports the level from before the request, because the upgrade has only been
            // scheduled.
            if (listener != null) listener.onChanged(lv);
        }

        public static void showFailure(Activity activity, String message) {
            RoyalDialog.problem(activity, "تعذر بدء الترقية", RoyalDialog.friendlyProblem(message));
        }
    }

    static class SnapshotCallback implements SupabaseGameApi.Callback {
        final Activity activity;

        public SnapshotCallback(Activity activity) {
            this.activity = activity;
        }

        @Override public void ok(JSONObject data) {
            activity.runOnUiThread(new ReportActionTask(activity, data, 2));
        }

        @Override public void fail(String error) {
            activity.runOnUiThread(new ServiceRunnable(0));
        }

        /**
         * Only the twelve listed keys get their levels and stale timers reconciled. The server
         * level overwrites the local one even when it is lower, and a timer is cleared only when
         * the level rose.
         */
        public static void applySnapshot(Activity activity, JSONObject data) {
            try {
                SharedPreferences prefs = activity.getSharedPreferences(ServerSession.localSaveKey(), Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                JSONObject state = data.optJSONObject("state");
                JSONObject buildings = state == null ? null : state.optJSONObject("buildings");
                String[] allKeys = new String[]{"b0","b1","b2","b3","b4","academyLevel","marketLevel","artilleryLevel","wheatLevel","woodLevel","stoneLevel","ironLevel"};
                HashSet<String> activeKeys = new HashSet<>();
                long now = GameTime.now(activity);
                if (buildings != null) {
                    for (String key : allKeys) {
                        if (buildings.has(key)) {
                            int old = Math.max(0, prefs.getInt(key, 0));
                            int server = Math.max(0, buildings.optInt(key, old));
                            editor.putInt(key, server);
                            if (server > old) editor.remove(TimedUpgradePopup.upgradeEndKey(key));
                        }
                    }
                }
                JSONArray jobs = data.optJSONArray("jobs");
                if (jobs != null) {
                    for (int i = 0; i < jobs.length(); i++) {
                        JSONObject job = jobs.optJSONObject(i);
                        if (job == null) continue;
                        String kind = job.optString("kind", "");
                        // Only building and resource upgrade jobs are read. A job with a future
                        // finish time sets its end key even when its key is not in the list above.
                        if (!"building_upgrade".equals(kind) && !"resource_upgrade".equals(kind)) continue;
                        String key = job.optString("target_key", "");
                        long until = TimedUpgradePopup.parseFinishTime(job.optString("finish_at", ""));
                        if (!key.isEmpty() && until > now) {
                            activeKeys.add(key);
                            editor.putLong(TimedUpgradePopup.upgradeEndKey(key), until);
                        }
                    }
                }
                // Reads committed prefs, not the pending edit. It drops listed timers that have
                // passed and that no active job renewed; keys with 0 or future times are kept.
                for (String key : allKeys) {
                    long until = prefs.getLong(TimedUpgradePopup.upgradeEndKey(key), 0L);
                    if (!activeKeys.contains(key) && until <= now && until > 0L) {
                        editor.remove(TimedUpgradePopup.upgradeEndKey(key));
                    }
                }
                if (state != null) {
                    if (state.has("gold")) editor.putLong("gold", Math.max(0L, state.optLong("gold", 0L)));
                    if (state.has("food")) editor.putLong("food", Math.max(0L, state.optLong("food", 0L)));
                    if (state.has("wood")) editor.putLong("wood", Math.max(0L, state.optLong("wood", 0L)));
                    if (state.has("stone")) editor.putLong("stone", Math.max(0L, state.optLong("stone", 0L)));
                    if (state.has("iron")) editor.putLong("iron", Math.max(0L, state.optLong("iron", 0L)));
                }
                // Storage capacity is read from the top level of the reply, not from state.
                if (data.has("resourceStorageCapacity")) editor.putLong("resourceStorageCapacity", Math.max(0L, data.optLong("resourceStorageCapacity", 0L)));
                editor.apply();
            } catch (Exception ignored) {
            }
            // Reported as a success even when parsing threw and nothing was applied, so the
            // debounce window starts either way and the waiters run.
            TimedUpgradePopup.onSnapshotFinished(true);
        }

        /**
         * Releases the waiters without touching the success time, so the next non-forced sync is
         * not debounced.
         */
        public static void onSnapshotFailed() {
            TimedUpgradePopup.onSnapshotFinished(false);
        }
    }
}
