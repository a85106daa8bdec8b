/*
 * Turns push payloads into Android notifications for the game. show() normalises the payload's
 * category, type and route, then posts either a war-council invite with accept and reject actions
 * (and returns) or a normal notification whose tap intent carries the route and the data fields to
 * NotificationRouterActivity, refreshing the unread counter for invites and badge-worthy events.
 * showIncomingAttack posts one countdown alarm under a fixed id that clearIncomingAttack cancels.
 * Both public posting paths call PushNotifications.createChannels before any builder names a
 * channel id.
 */
package com.mivovex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public final class MolookMessagingService {

    /**
     * Fixed id shared by showIncomingAttack and clearIncomingAttack, so a new incoming-attack post
     * replaces the previous one instead of stacking.
     */
    private static final int INCOMING_ATTACK_NOTIFICATION_ID = 7901;

    private MolookMessagingService() {
    }

    /**
     * Locale.US lowercasing keeps matching against the ASCII keys independent of the device
     * locale, which could otherwise map "I" to a different lowercase letter; null becomes "" so
     * callers can use equals and contains freely.
     */
    private static String clean(String value) {
        if (value == null) return "";
        return value.trim().toLowerCase(Locale.US);
    }

    public static void clearIncomingAttack(Context context) {
        if (context == null) return;
        Context app = context.getApplicationContext();
        NotificationManager manager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that has nothing posted is a no-op, so this can be called whenever the
        // attack list empties.
        manager.cancel(INCOMING_ATTACK_NOTIFICATION_ID);
    }

    /**
     * Booleans, Integers and Longs keep their Java type as extras; any other non-null value, such
     * as a Double, a nested object or array, is stored as its String.valueOf text, so receivers
     * read those keys as strings.
     */
    private static void copyExtras(Intent intent, JSONObject data) {
        Iterator<String> keys = data.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            Object value = data.opt(key);

            if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value != null) {
                intent.putExtra(key, String.valueOf(value));
            }
        }
    }

    /**
     * Worked examples: 3725 gives hours 1, minutes 2, seconds 5 and the hours-and-minutes form
     * with the seconds dropped; 125 gives hours 0 and the minutes-and-seconds form with minutes 2,
     * seconds 5.
     */
    private static String countdown(long secondsLeft) {
        long hours = secondsLeft / 3600L;
        long minutes = (secondsLeft % 3600L) / 60L;
        long seconds = secondsLeft % 60L;

        if (hours > 0L) {
            return hours + "س " + minutes + "د";
        }

        return minutes + "د " + seconds + "ث";
    }

    /**
     * Falls back to the secondary key when the primary one is absent or empty, and returns "" when
     * neither has a value.
     */
    private static String first(JSONObject data, String primary, String secondary) {
        String value = data.optString(primary, "");
        if (value.isEmpty()) {
            value = data.optString(secondary, "");
        }
        return value;
    }

    /**
     * Matches on either the cleaned category or the cleaned route; "reinforcement" counts only as
     * a category.
     */
    private static boolean isAttack(String category, String route) {
        return "attacks".equals(category) ||
                "attack".equals(category) ||
                "battle".equals(category) ||
                "rally".equals(category) ||
                "reinforcement".equals(category) ||
                "attack".equals(route) ||
                "attacks".equals(route) ||
                "battle".equals(route) ||
                "rally".equals(route);
    }

    /**
     * An "alliance_voice" category counts as an invite only when the type does not read as a
     * response, so an accept or decline under that category falls through to the response branch
     * in show().
     */
    private static boolean isWarCouncilInvite(String type, String category) {
        return "war_council_invite".equals(type) ||
                "voice_invite".equals(type) ||
                "war_council_opened".equals(type) ||
                ("alliance_voice".equals(category) && !isWarCouncilResponse(type, category));
    }

    /**
     * Substring checks catch inflected types such as "accepted", "approved", "declined" or
     * "rejected"; they rely on type already being lowercased by clean().
     */
    private static boolean isWarCouncilResponse(String type, String category) {
        return type.contains("accept") ||
                type.contains("approv") ||
                type.contains("declin") ||
                type.contains("reject") ||
                "voice_response".equals(type) ||
                "war_council_response".equals(type) ||
                "alliance_voice_response".equals(category);
    }

    /**
     * Urgent events go to the alerts channel at maximum priority in showNormal; every attack event
     * is urgent.
     */
    private static boolean isUrgent(String category, String route) {
        return isAttack(category, route) ||
                "reports".equals(category) ||
                "reports".equals(route) ||
                "alliance_voice".equals(category) ||
                "war_council".equals(category);
    }

    /**
     * Urgent events plus message, chat and alliance events trigger an unread-counter refresh after
     * posting.
     */
    private static boolean isBadgeEvent(String category, String route) {
        return isUrgent(category, route) ||
                "messages".equals(category) ||
                "message".equals(category) ||
                "chat".equals(category) ||
                "alliance".equals(category) ||
                "messages".equals(route) ||
                "message".equals(route) ||
                "chat".equals(route) ||
                "alliance".equals(route);
    }

    /**
     * A missing "id" falls back to the current time, giving each such notification a fresh id; the
     * mask clears the sign bit after truncation to int, so for example -1 becomes 2147483647.
     */
    private static int notificationId(JSONObject data) {
        long id = data.optLong("id", System.currentTimeMillis());
        return (int) (id & 0x7FFFFFFFL);
    }

    private static String responseBody(String type, JSONObject data) {
        String name = data.optString("playerName", data.optString("player_name", "أحد أعضاء التحالف"));
        // Only accept or approve wording counts as accepted; any other response, including a
        // category-only match, produces the refusal text.
        boolean accepted = type.contains("accept") || type.contains("approv");
        return name + (accepted ? " وافق على دخول مجلس الحرب" : " رفض دعوة مجلس الحرب");
    }

    public static void show(Context context, JSONObject body) {
        // Silently ignores a null context or payload.
        if (context == null || body == null) return;

        Context app = context.getApplicationContext();
        PushNotifications.createChannels(app);

        JSONObject data = body.optJSONObject("data");
        // A missing "data" object becomes empty so copyExtras and the lookups below need no null
        // checks.
        if (data == null) data = new JSONObject();

        String title = body.optString("title", "ملوك العالم");
        String message = body.optString("body", "لديك حدث جديد في المملكة");
        String category = clean(body.optString("category", "system"));
        // The type comes from data.type, else data.action, else data.response, else the top-level
        // type, each fallback used only when the earlier key is absent.
        String type = clean(data.optString(
                "type",
                data.optString("action", data.optString("response", body.optString("type", "")))
        ));

        String route = clean(body.optString("route", "city"));

        // Translated here, so the default comparisons below must translate the default texts too
        // before checking equality.
        title = RemoteLanguage.t(app, title);
        message = RemoteLanguage.t(app, message);

        // Invites are checked first; showWarCouncilInvite posts with its own actions and alliance
        // route.
        if (isWarCouncilInvite(type, category)) {
            showWarCouncilInvite(app, body, data, title, message);
            // Returning here keeps the badge refresh further down from running a second time for
            // invites.
            UnreadCounter.refreshNow(app, new UnreadCountDoneCallback(2));
            return;
        }

        if (isWarCouncilResponse(type, category)) {
            // Responses without a meaningful route (empty or the "city" default) are sent to the
            // alliance screen.
            if (route.isEmpty() || "city".equals(route)) {
                route = "alliance";
            }

            // A title still equal to the translated default is replaced with a war-council
            // response heading, and the default body likewise with a sentence naming the
            // responding player.
            if (title.isEmpty() || RemoteLanguage.t(app, "ملوك العالم").equals(title)) {
                title = "رد مجلس الحرب";
            }

            if (message.isEmpty() || RemoteLanguage.t(app, "لديك حدث جديد في المملكة").equals(message)) {
                message = responseBody(type, data);
            }
        }

        showNormal(app, body, data, title, message, route, category);

        if (isBadgeEvent(category, route)) {
            UnreadCounter.refreshNow(app, new UnreadCountDoneCallback(3));
        }
    }

    static void runShowFirst() {
    }

    static void runShowSecond() {
    }

    public static void showIncomingAttack(
            Context context,
            JSONObject incoming,
            long secondsLeft,
            int count
    ) {
        // Nothing is posted for a null context or payload or when the attack has already arrived
        // (secondsLeft zero or negative).
        if (context == null || incoming == null || secondsLeft <= 0L) return;

        Context app = context.getApplicationContext();
        PushNotifications.createChannels(app);

        String attacker = incoming.optString("attackerName",
                incoming.optString("attacker_name", "لاعب")).trim();

        // Covers a name that is present but blank, which optString's fallback does not.
        if (attacker.isEmpty()) attacker = "لاعب";

        Intent intent = new Intent(app, NotificationRouterActivity.class);
        intent.putExtra("route", "rally");
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );

        // Prefers movementId, then id, then a constant, so payloads without either still get a
        // stable request code.
        String movementId = incoming.optString("movementId", incoming.optString("id", "incoming"));
        // Derived from the movement id, so each movement gets its own PendingIntent. The 30-bit
        // mask keeps it non-negative, and the XOR with 7901 cannot set bit 31. The notification
        // itself is one (the first attack plus the total), posted under the fixed id that
        // clearIncomingAttack cancels.
        int requestCode = (movementId.hashCode() & 0x3FFFFFFF) ^ INCOMING_ATTACK_NOTIFICATION_ID;

        PendingIntent pending = PendingIntent.getActivity(
                app,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        String targetName = incoming.optString("targetVillageName", "").trim();
        long targetId = incoming.optLong("targetVillageId", 0L);
        String target;
        // Example: name "North" with id 12 gives "North (#12)"; no name with id 12 gives the
        // village label with "#12"; neither gives the generic realm text.
        if (!targetName.isEmpty()) {
            target = targetName + (targetId > 0L ? " (#" + targetId + ")" : "");
        } else if (targetId > 0L) {
            target = "قرية #" + targetId;
        } else {
            target = "مملكتك";
        }

        String extra = "";
        // The total is appended only when more than one attack is incoming.
        if (count > 1) {
            extra = " • إجمالي الهجمات " + count;
        }

        String message =
                "هجوم من " +
                        attacker +
                        " على " +
                        target +
                        " يصل بعد " +
                        countdown(secondsLeft) +
                        extra;

        String title = RemoteLanguage.t(app, "⚠ هجوم قادم على " + target);
        message = RemoteLanguage.t(app, message);
        // setOnlyAlertOnce lets repeated countdown updates under the same id refresh the text
        // without sounding again; the timeout is at least one minute, so 30 seconds left gives
        // 60000 ms and 600 seconds gives 600000 ms.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(app, "molook_alerts_v2")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pending)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_ALARM)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setTimeoutAfter(Math.max(60000L, secondsLeft * 1000L));

        NotificationManager manager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(INCOMING_ATTACK_NOTIFICATION_ID, builder.build());
    }

    private static void showNormal(
            Context app,
            JSONObject body,
            JSONObject data,
            String title,
            String message,
            String route,
            String category
    ) {
        // The same id serves as notification id and PendingIntent request code, so a repeated
        // server id replaces both the shown notification and the extras of its tap intent.
        int id = notificationId(body);
        Intent intent = new Intent(app, NotificationRouterActivity.class);
        intent.putExtra("route", route);
        copyExtras(intent, data);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );

        PendingIntent pending = PendingIntent.getActivity(
                app,
                id,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Channel choice matters only where channels exist; the priority set below plays that role
        // on older Android versions.
        String channel = isUrgent(category, route) ? "molook_alerts_v2" : "molook_game_v2";

        title = RemoteLanguage.t(app, title);
        message = RemoteLanguage.t(app, message);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(app, channel)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setContentIntent(pending)
                        .setPriority(isUrgent(category, route) ? NotificationCompat.PRIORITY_MAX : NotificationCompat.PRIORITY_HIGH)
                        .setCategory(isAttack(category, route) ? NotificationCompat.CATEGORY_ALARM : NotificationCompat.CATEGORY_EVENT);

        NotificationManager manager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(id, builder.build());
    }

    private static void showWarCouncilInvite(
            Context app,
            JSONObject body,
            JSONObject data,
            String title,
            String message
    ) {
        // Request codes id, id + 1 and id + 2 keep the open, reject and accept PendingIntents
        // apart.
        int id = notificationId(body);
        Intent openIntent = new Intent(app, NotificationRouterActivity.class);
        openIntent.putExtra("route", "alliance");
        copyExtras(openIntent, data);
        openIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );

        PendingIntent openPending = PendingIntent.getActivity(
                app,
                id,
                openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Both actions carry the notification id so the receiver can dismiss this notification,
        // plus alliance and invite ids read under either key spelling.
        Intent acceptIntent = new Intent(app, WarCouncilActionReceiver.class);
        acceptIntent.setAction("com.mivovex.WAR_COUNCIL_ACCEPT");
        acceptIntent.putExtra("notification_id", id);
        acceptIntent.putExtra("allianceId", first(data, "allianceId", "alliance_id"));
        acceptIntent.putExtra("inviteId", first(data, "inviteId", "invite_id"));

        PendingIntent acceptPending = PendingIntent.getBroadcast(
                app,
                id + 2,
                acceptIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        Intent rejectIntent = new Intent(app, WarCouncilActionReceiver.class);
        rejectIntent.setAction("com.mivovex.WAR_COUNCIL_REJECT");
        rejectIntent.putExtra("notification_id", id);
        rejectIntent.putExtra("allianceId", first(data, "allianceId", "alliance_id"));
        rejectIntent.putExtra("inviteId", first(data, "inviteId", "invite_id"));

        PendingIntent rejectPending = PendingIntent.getBroadcast(
                app,
                id + 1,
                rejectIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Empty title and body get war-council defaults before translation.
        if (title.isEmpty()) title = "مجلس الحرب";
        if (message.isEmpty()) message = "تم فتح مجلس حرب صوتي لمدة 10 دقائق";

        title = RemoteLanguage.t(app, title);
        message = RemoteLanguage.t(app, message);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(app, "molook_alerts_v2")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setContentIntent(openPending)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_CALL)
                        .addAction(
                                0,
                                RemoteLanguage.t(app, "موافقة ودخول"),
                                acceptPending
                        )
                        .addAction(
                                0,
                                RemoteLanguage.t(app, "رفض"),
                                rejectPending
                        );

        NotificationManager manager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(id, builder.build());
    }
}
