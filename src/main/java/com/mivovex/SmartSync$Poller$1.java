package com.mivovex;

import android.app.Activity;

/**
 * One tick of SmartSync.Poller: refreshes while the activity is alive and reschedules itself.
 */
class SmartSync$Poller$1 implements Runnable {
    final SmartSync.Poller this$0;

    public SmartSync$Poller$1(SmartSync.Poller poller) {
        this.this$0 = poller;
    }

    @Override public void run() {
        Activity ac = this$0.a.get();
        if (!this$0.active || ac == null || ac.isFinishing() || ac.isDestroyed()) return;
        // The running flag stays set for 350 ms after refresh returns, so a now() in that
        // window skips the refresh. The tick is still rescheduled below.
        if (!this$0.running) { this$0.running = true; try { this$0.refresh.run(); } finally { this$0.h.postDelayed(new MultiTaskRunnable(5, this), 350L); } }
        this$0.h.postDelayed(this, this$0.interval);
    }

    public static void onPollTick(SmartSync$Poller$1 tick) {
        tick.this$0.clearRunning();
    }
}
