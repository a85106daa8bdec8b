/*
 * Supplies the game's current time and formats timers from it. now prefers the TrustedClock
 * reading and falls back to the device clock. ensureFresh asks the server for its time at most
 * once per SYNC_RETRY_MS and one request at a time, and syncFromJson passes any server time it
 * finds, decoded by parse, to TrustedClock. remaining, nextSecondDelay and countdown build on now
 * for displayed timers.
 */
package com.mivovex;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class GameTime {
    // Minimum interval between server time sync attempts.
    private static final long SYNC_RETRY_MS = 60_000L;
    /**
     * Set while a server_time request is in flight, so overlapping ensureFresh calls return
     * immediately.
     */
    private static final AtomicBoolean SYNCING = new AtomicBoolean(false);
    /**
     * Measured with elapsedRealtime, which wall-clock changes don't affect; 0 means no attempt
     * yet.
     */
    private static volatile long lastSyncAttemptElapsed = 0L;

    private GameTime() {}

    /**
     * A non-positive TrustedClock value counts as unsynced, and a null context skips TrustedClock
     * entirely.
     */
    public static long now(Context context) {
        if (context != null) {
            long trusted = TrustedClock.get(context).now();
            if (trusted > 0L) return trusted;
        }
        return System.currentTimeMillis();
    }

    public static long remaining(Context context, long endAt) {
        return Math.max(0L, endAt - now(context));
    }

    /**
     * Aligns ticks to the next whole second of game time but never waits under 120 ms. At offset
     * 300 the delay is 700, and at offset 950 the 50 ms gap becomes 1050, so results fall in
     * 120..1119 ms.
     */
    public static long nextSecondDelay(Context context) {
        long offset = Math.floorMod(now(context), 1000L);
        long delay = 1000L - offset;
        if (delay < 120L) delay += 1000L;
        return delay;
    }

    /**
     * Rounds up to whole seconds, so a timer shows 00:01 until it truly reaches zero. For example,
     * 1 ms gives "00:01", 3,661,000 ms gives "01:01:01", and 90,061,000 ms gives 1 day followed by
     * "01:01:01". Negative input shows "00:00".
     */
    public static String countdown(long millis) {
        long total = (Math.max(0L, millis) + 999L) / 1000L;
        long days = total / 86400L;
        total %= 86400L;
        long hours = total / 3600L;
        total %= 3600L;
        long minutes = total / 60L;
        long seconds = total % 60L;
        if (days > 0) {
            return String.format(Locale.US, "%d يوم %02d:%02d:%02d", days, hours, minutes, seconds);
        }
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static void ensureFresh(Context context) {
        if (context == null || !ServerSession.hasAuth(context)) return;
        long nowElapsed = SystemClock.elapsedRealtime();
        if (lastSyncAttemptElapsed > 0L && nowElapsed - lastSyncAttemptElapsed < SYNC_RETRY_MS) return;
        if (!SYNCING.compareAndSet(false, true)) return;
        // Recorded before the request is sent, so a failed attempt also blocks retries for the
        // full interval.
        lastSyncAttemptElapsed = nowElapsed;
        Context appContext = context;
        try {
            SupabaseGameApi.state("server_time", new JSONObject(), new SupabaseGameApi.Callback() {
                @Override public void ok(JSONObject data) { syncFromJson(appContext, data); SYNCING.set(false); }
                @Override public void fail(String message) { SYNCING.set(false); }
            });
        } catch (Exception e) {
            SYNCING.set(false);
        }
    }

    /**
     * Looks for a positive time in this order: top-level serverMillis, then serverNow or
     * server_time text, then the same fields in "meta", then in a nested "data" object. The first
     * hit wins, and nothing is synced when none is positive.
     */
    public static void syncFromJson(Context context, JSONObject data) {
        if (context == null || data == null) return;
        long serverMillis = data.optLong("serverMillis", 0L);
        if (serverMillis <= 0L) serverMillis = parse(data.optString("serverNow", data.optString("server_time", "")));

        JSONObject meta = data.optJSONObject("meta");
        if (serverMillis <= 0L && meta != null) {
            serverMillis = meta.optLong("serverMillis", 0L);
            if (serverMillis <= 0L) serverMillis = parse(meta.optString("serverNow", ""));
        }

        JSONObject nested = data.optJSONObject("data");
        if (serverMillis <= 0L && nested != null) {
            serverMillis = nested.optLong("serverMillis", 0L);
            if (serverMillis <= 0L) serverMillis = parse(nested.optString("serverNow", nested.optString("server_time", "")));
        }

        if (serverMillis > 0L) TrustedClock.get(context).sync(serverMillis);
    }

    /**
     * Returns epoch milliseconds, or 0 for null, blank or unparseable input.
     */
    public static long parse(String value) {
        if (value == null) return 0L;
        String raw = value.trim();
        if (raw.isEmpty()) return 0L;

        try {
            if (raw.matches("\\d+")) {
                long numeric = Long.parseLong(raw);
                // Digit strings below 100,000,000,000 are taken as seconds and scaled to
                // milliseconds, larger ones as milliseconds. A digit string too long for a long
                // throws here, is ignored, and ends as 0 because no later format accepts bare
                // digits.
                return numeric < 100_000_000_000L ? numeric * 1000L : numeric;
            }
        } catch (Exception ignored) {}

        // java.time is used only on API level 26 and above, and older devices rely on the
        // SimpleDateFormat path below.
        if (Build.VERSION.SDK_INT >= 26) {
            try { return Instant.parse(raw).toEpochMilli(); } catch (Throwable ignored) {}
            try { return OffsetDateTime.parse(raw).toInstant().toEpochMilli(); } catch (Throwable ignored) {}
        }

        String normalized = raw.replace(' ', 'T');
        // Truncate microseconds to milliseconds before parsing.
        normalized = normalized.replaceFirst("(\\.\\d{3})\\d+(Z|[+-]\\d\\d:\\d\\d)$", "$1$2");
        // The Z pattern in SimpleDateFormat accepts +0000 or +0300 but not Z or +03:00, so both
        // forms are rewritten; ".123456Z" ends as ".123+0000".
        if (normalized.endsWith("Z")) {
            normalized = normalized.substring(0, normalized.length() - 1) + "+0000";
        } else {
            normalized = normalized.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        }

        String[] patterns = new String[] {
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                "yyyy-MM-dd'T'HH:mm:ssZ"
        };
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(normalized).getTime();
            } catch (Exception ignored) {}
        }

        // Timestamps without a zone are read as UTC, from the raw text with only the space
        // replaced.
        try {
            String plain = raw.replace(' ', 'T');
            String[] localPatterns = new String[] {
                    "yyyy-MM-dd'T'HH:mm:ss.SSS",
                    "yyyy-MM-dd'T'HH:mm:ss"
            };
            for (String pattern : localPatterns) {
                try {
                    SimpleDateFormat localFormat = new SimpleDateFormat(pattern, Locale.US);
                    localFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    return localFormat.parse(plain).getTime();
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}

        return 0L;
    }

}
