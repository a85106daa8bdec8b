/*
 * Records, per tag name, the time it was last emitted, and offers a main-thread poller that reruns
 * a refresh callback for an activity. emit stamps tags with the current time and revision reads it
 * back, so a screen can compare a stored value with the current one. A Poller ticks only after
 * resume, skips the callback while an earlier run is still flagged as running, and reschedules
 * itself until paused or the activity is finishing or destroyed.
 */
package com.mivovex;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Tiny in-app revision bus for smarter continuous refresh. */
public final class SmartSync {
    public static final String ALLIANCE = "alliance", MESSAGES = "messages", REPORTS = "reports", ARMY = "army", MAP = "map", RALLY = "rally", RESOURCES = "resources";
    private static final ConcurrentHashMap<String, AtomicLong> REV = new ConcurrentHashMap<>();
    private SmartSync() {}
    public static void emit(String... tags) {
        long now = System.currentTimeMillis();
        if (tags == null) return;
        // Every tag in one call gets the same timestamp; null entries are skipped, and an unseen
        // tag's counter is created on its first emit.
        for (String t : tags) if (t != null) REV.computeIfAbsent(t, k -> new AtomicLong()).set(now);
    }
    /**
     * A tag that was never emitted reads as 0.
     */
    public static long revision(String tag) { AtomicLong v = REV.get(tag); return v == null ? 0L : v.get(); }
    /** Small helper that avoids overlapping refreshes and stops once the activity is gone. */
    public static final class Poller {
        final Handler handler = new Handler(Looper.getMainLooper());
        final WeakReference<Activity> activity; final long interval; final Runnable refresh; boolean active; boolean running;
        /**
         * The interval has a floor of ten seconds: a base of 3000 gives 10000, while a base of
         * 15000 stays 15000.
         */
        public Poller(Activity activity, long base, Runnable r) { this.activity = new WeakReference<>(activity); interval = Math.max(10000L, base); refresh = r; }
        public void resume() { if (active) return; active = true; handler.removeCallbacks(tick); handler.post(tick); }
        public void pause() { active = false; handler.removeCallbacks(tick); }
        public void now() { if (!active) return; handler.removeCallbacks(tick); handler.post(tick); }
        private final Runnable tick = new Tick(this);
        void clearRunning() { running = false; }

        /**
         * One tick of SmartSync.Poller: refreshes while the activity is alive and reschedules itself.
         */
        static class Tick implements Runnable {
            final SmartSync.Poller poller;

            public Tick(SmartSync.Poller poller) {
                this.poller = poller;
            }

            @Override public void run() {
                Activity ac = poller.activity.get();
                // Returning without reposting ends the loop until a later call posts a tick again.
                if (!poller.active || ac == null || ac.isFinishing() || ac.isDestroyed()) return;
                // running stays true until clearRunning runs, for example through onPollTick, so
                // later ticks skip the refresh but still reschedule.
                if (!poller.running) { poller.running = true; try { poller.refresh.run(); } finally { poller.handler.postDelayed(new MultiTaskRunnable(5, this), 350L); } }
                poller.handler.postDelayed(this, poller.interval);
            }

            public static void onPollTick(Tick tick) {
                tick.poller.clearRunning();
            }
        }
    }
}
