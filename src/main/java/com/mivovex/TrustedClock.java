package com.mivovex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;

/**
 * Server time kept against elapsedRealtime, so changing the device clock does not move the
 * countdowns. The last sync is stored with the boot count and survives process death until the
 * next reboot.
 */
public final class TrustedClock {
    private static final String PREFS = "trusted_clock";
    private static TrustedClock instance;

    private final SharedPreferences prefs;
    private final int boot;
    private long serverBase;
    private long elapsedBase;

    private TrustedClock(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boot = bootCount(context);
        long elapsed = prefs.getLong("elapsed", 0L);
        if (prefs.getInt("boot", -1) == boot && elapsed <= SystemClock.elapsedRealtime()) {
            serverBase = prefs.getLong("server", 0L);
            elapsedBase = elapsed;
        }
    }

    public static synchronized TrustedClock get(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new TrustedClock(app != null ? app : context);
        }
        return instance;
    }

    /**
     * Server-corrected epoch milliseconds, or 0 while no sync has happened.
     */
    public synchronized long now() {
        if (serverBase <= 0L) return 0L;
        return serverBase + (SystemClock.elapsedRealtime() - elapsedBase);
    }

    public synchronized void sync(long serverMillis) {
        if (serverMillis <= 0L) return;
        serverBase = serverMillis;
        elapsedBase = SystemClock.elapsedRealtime();
        prefs.edit().putLong("server", serverBase).putLong("elapsed", elapsedBase).putInt("boot", boot).apply();
    }

    private static int bootCount(Context context) {
        try {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, 0);
        } catch (Throwable ignored) {
            return 0;
        }
    }
}
