/*
 * Fetches server notifications, shows them and acknowledges them, from two triggers. start sets a
 * 15-minute inexact wake alarm and a single-thread executor that ticks every 8 seconds, and each
 * tick calls pollOnce. The BUSY flag allows one poll and acknowledgement cycle at a time. It is
 * released on a failed poll, a missing auth, an exception, or a reply with no ids; otherwise
 * releaseBusy clears it.
 */
package com.mivovex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/** Polls the server for notifications, shows them and acknowledges them. */
public final class VpsNotificationPoller {
    private static final long FOREGROUND_MS = 8_000L;
    /**
     * 15 × 60 × 1000 gives 900,000 ms between wake alarms.
     */
    private static final long WAKE_MS = 15L * 60L * 1_000L;
    private static final String WAKE_ACTION = "com.mivovex.VPS_NOTIFICATION_POLL";
    private static final Object LOCK = new Object();
    private static final AtomicBoolean BUSY = new AtomicBoolean(false);
    private static ScheduledExecutorService loop;

    private VpsNotificationPoller() {}

    public static void start(Context context) {
        if (context == null) return;
        Context app = context.getApplicationContext();
        ServerSession.ensure(app);
        // Without auth, neither the alarm nor the loop is set up.
        if (!ServerSession.hasAuth(app)) return;
        PushNotifications.createChannels(app);
        scheduleWake(app);
        synchronized (LOCK) {
            // A second start while the loop is alive returns here, so only one executor exists.
            if (loop != null && !loop.isShutdown()) return;
            // A one-element array lets every run of the dispatcher share and increment the same
            // tick count.
            final int[] ticks = {0};
            loop = Executors.newSingleThreadScheduledExecutor(new ExecutorThreadFactory(3));
            // With a fixed delay, the next run starts 8 s after the previous one finishes; the
            // first run has no delay.
            loop.scheduleWithFixedDelay(new ArgumentRunnableDispatcher(app, 7, ticks), 0L, FOREGROUND_MS, TimeUnit.MILLISECONDS);
        }
    }

    public static Thread newFallbackThread(Runnable task) {
        Thread thread = new Thread(task, "molook-notification-fallback");
        thread.setDaemon(true);
        return thread;
    }

    public static void runPollTick(Context app, int[] ticks) {
        try {
            pollOnce(app);
            ticks[0]++;
            // Example: the refresh runs on ticks 1, 8, 16, 24 and so on.
            if (ticks[0] == 1 || ticks[0] % 8 == 0) {
                // Refresh the FCM registration on the first run and every eighth run after it.
                PushNotifications.refreshFcmRegistration(app);
            }
        } catch (Throwable ignored) {
            // The runnable is deliberately isolated from unexpected runtime faults:
            // an exception in any ScheduledExecutorService task permanently cancels
            // the recurring fallback without a useful caller-visible error.
        }
    }

    public static void releaseBusy(JSONObject ackResponse, boolean acked, String ackError) {
        // Clearing the flag lets the next pollOnce pass its compareAndSet.
        BUSY.set(false);
    }

    public static void stop() {
        synchronized (LOCK) {
            if (loop != null) {
                loop.shutdownNow();
                // Setting the field to null lets a later start build a fresh executor.
                loop = null;
            }
        }
        BUSY.set(false);
    }

    public static void pollOnce(Context context) {
        // compareAndSet claims the flag atomically, so a tick and a wake alarm arriving together
        // cannot both poll.
        if (context == null || !BUSY.compareAndSet(false, true)) return;
        Context app = context.getApplicationContext();
        ServerSession.ensure(app);
        if (!ServerSession.hasAuth(app)) {
            BUSY.set(false);
            return;
        }
        EngagementApi.call("poll", new JSONObject(), new EngagementCallbackAdapter(app));
    }

    public static void handlePollResult(Context app, JSONObject response, boolean success, String error) {
        if (!success || response == null) {
            BUSY.set(false);
            return;
        }
        try {
            JSONArray rows = response.optJSONArray("notifications");
            JSONArray ids = new JSONArray();
            if (rows != null) {
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    if (row == null) continue;
                    // Each row is shown even without an id, but only positive ids are collected
                    // for acknowledgement.
                    MolookMessagingService.show(app, row);
                    long id = row.optLong("id", 0L);
                    if (id > 0L) ids.put(id);
                }
            }
            // The acknowledgement callback releases the busy flag.
            if (ids.length() > 0) EngagementApi.call("ack", new JSONObject().put("ids", ids), new EngagementLaunchCallback());
            else BUSY.set(false);
        } catch (Exception ignored) {
            BUSY.set(false);
        }
    }

    private static void scheduleWake(Context context) {
        try {
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, VpsNotificationWakeReceiver.class).setAction(WAKE_ACTION);
            // Reusing the same request code and intent yields a matching PendingIntent, so a
            // repeated start replaces the alarm rather than adding another.
            PendingIntent pending = PendingIntent.getBroadcast(context, 7401,
                    intent, 201326592);
            alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + WAKE_MS, WAKE_MS, pending);
        } catch (Exception ignored) {
            // Scheduling the wake alarm is best-effort.
        }
    }
}
