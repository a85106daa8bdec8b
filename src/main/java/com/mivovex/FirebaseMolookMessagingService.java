package com.mivovex;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * Receives Firebase messages and mirrors the push payload into the visible
 * notification tray and the in-game push listeners.
 *
 * <p>The forwarded payload holds {@code title}, {@code body}, {@code route},
 * {@code category}, {@code type}, the raw data, and {@code data.id} only
 * when it parses as a signed long. Invalid optional IDs are ignored.</p>
 */
public final class FirebaseMolookMessagingService extends FirebaseMessagingService {
    /**
     * One catch-all wraps every step, so a bad field or a failing listener silently ends handling
     * of this push.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message == null) return;
        try {
            JSONObject push = new JSONObject();
            JSONObject data = new JSONObject();
            for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    data.put(entry.getKey(), entry.getValue());
                }
            }
            RemoteMessage.Notification notification = message.getNotification();
            // A notification block takes priority over the data title and body. Null or blank
            // values from either source fall back to the default strings.
            String title = notification == null ? data.optString("title", "ملوك العالم") : notification.getTitle();
            String body = notification == null ? data.optString("body", "لديك حدث جديد في المملكة") : notification.getBody();
            if (title == null || title.trim().isEmpty()) title = "ملوك العالم";
            if (body == null || body.trim().isEmpty()) body = "لديك حدث جديد في المملكة";
            push.put("title", title);
            push.put("body", body);
            push.put("route", data.optString("route", "city"));
            // category falls back to type, then to "system". type itself is forwarded as given, or
            // empty.
            String category = data.optString("category", data.optString("type", "system"));
            push.put("category", category);
            push.put("type", data.optString("type", ""));
            push.put("data", data);
            String rawId = data.optString("id", "");
            if (!rawId.isEmpty()) {
                try {
                    push.put("id", Long.parseLong(rawId));
                } catch (Exception ignored) {
                    // A malformed optional identifier must never drop the
                    // user-visible notification.
                }
            }
            // Steps run in order, so an exception in an earlier listener skips the later ones,
            // including the threat refresh.
            MolookMessagingService.show(getApplicationContext(), push);
            MandatoryBroadcastManager.onPush(data);
            MolookLiveSync.onServerPush(data);
            String type = data.optString("type", "");
            // The raw data category wins. Otherwise the forwarded category is used, which may have
            // come from type.
            String pushCategory = data.optString("category", push.optString("category", ""));
            if ("incoming_attack".equals(type) || "support_incoming".equals(type) || "support_arrived".equals(type) || "attacks".equals(pushCategory) || "army".equals(pushCategory)) {
                ThreatAlertBar.refreshVisible();
            }
        } catch (Throwable ignored) {
            // fail-safe boundary: push delivery must never crash the service
        }
    }

    @Override
    public void onNewToken(String token) {
        // Runs outside any catch, so a failure here propagates.
        PushNotifications.registerToken(getApplicationContext(), token);
    }
}
