/*
 * Static helpers, each wrapping a single platform call. They build and look up notification
 * channels by fixed IDs, set job constraints, register broadcast receivers with flags or a
 * required permission, and convert java.time values. Each method calls its API directly with no
 * version check, and these APIs were added in later platform releases, so callers must guard by
 * SDK level before invoking them.
 */
package com.mivovex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import com.google.android.gms.internal.ads.lw0;
import com.google.android.gms.internal.ads.wg;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public abstract class PlatformApis {
    /**
     * Creates a high-importance channel with a fixed ID. The channel has no effect until it is
     * passed to NotificationManager.createNotificationChannel.
     */
    public static NotificationChannel createAlertsChannel(String name) {
        return new NotificationChannel("molook_alerts_v2", name, NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Uses the same importance as the alerts channel but its own fixed ID, so the user can
     * configure the two channels separately.
     */
    public static NotificationChannel createGameChannel(String name) {
        return new NotificationChannel("molook_game_v2", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel createAvailabilityChannel(String name) {
        return new NotificationChannel("com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Unlike the named-channel builders, this one fixes the display name and lets the caller
     * choose the importance level.
     */
    public static NotificationChannel createOfflineNotificationChannel(int importance) {
        return new NotificationChannel("offline_notification_channel", "AdMob Offline Notifications", importance);
    }

    /**
     * Badge settings only take effect if set before the channel is registered; the platform keeps
     * the original value for a channel that already exists.
     */
    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    /**
     * When required is true, the scheduler holds the job until device storage is not low.
     */
    public static void setStorageNotLowRequired(JobInfo.Builder builder, boolean required) {
        builder.setRequiresStorageNotLow(required);
    }

    /**
     * When required is true, the scheduler holds the job until the battery is not low.
     */
    public static void setBatteryNotLowRequired(JobInfo.Builder builder, boolean required) {
        builder.setRequiresBatteryNotLow(required);
    }

    public static void noOp() {
    }

    /**
     * Returns null when no channel with this ID has been created.
     */
    public static NotificationChannel getOfflineNotificationChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("offline_notification_channel");
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    /**
     * Passes the flags straight through, so the caller decides the receiver's export setting.
     */
    public static void registerReceiverWithFlags(Context context, o2.c0_2 receiver, IntentFilter filter, int flags) {
        context.registerReceiver(receiver, filter, flags);
    }

    public static void registerBillingReceiver(Context context, o2.c0_2 receiver, IntentFilter filter, int flags) {
        // Only senders holding the named permission can deliver to this receiver, and the null
        // scheduler runs onReceive on the main thread.
        context.registerReceiver(receiver, filter, "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST", null, flags);
    }

    /**
     * Drops the time of day and writes the date as year-month-day with zero-padded fields.
     */
    public static String formatIsoDate(LocalDateTime dateTime) {
        return dateTime.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    /**
     * Keeps the same instant and attaches a zero offset, so the date and time fields read as UTC
     * clock time.
     */
    public static OffsetDateTime toUtcDateTime(Instant instant) {
        return instant.atOffset(ZoneOffset.UTC);
    }

    public static void requestAudioFocus(AudioManager audioManager, AudioFocusRequest focusRequest) {
        audioManager.requestAudioFocus(focusRequest);
    }

    public static void registerNotExportedReceiver(Context context, wg receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED stops broadcasts from other apps from reaching this receiver.
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Same not-exported registration as above, for a receiver of another type.
     */
    public static void registerNotExportedAdReceiver(Context context, lw0 receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Identical in effect to registerNotExportedReceiver.
     */
    public static void registerNotExportedFilterReceiver(Context context, wg receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Identical in effect to registerNotExportedReceiver.
     */
    public static void registerNotExportedBroadcastReceiver(Context context, wg receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
