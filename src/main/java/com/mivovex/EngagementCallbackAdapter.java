package com.mivovex;

import android.content.Context;

import org.json.JSONObject;

/**
 * One adapter serves two interfaces. Poll results go to the poller and push messages go to the
 * token handler, both with the stored context.
 */
public final class EngagementCallbackAdapter implements push.PushListener, EngagementApi.Callback {
    public final Context context;

    public EngagementCallbackAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void done(JSONObject payload, boolean ready, String error) {
        VpsNotificationPoller.handlePollResult(context, payload, ready, error);
    }

    @Override
    public void onPushReceived(push.PushMessage message) {
        PushNotifications.onTokenResult(context, message);
    }
}
