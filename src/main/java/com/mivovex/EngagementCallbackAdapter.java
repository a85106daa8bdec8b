/*
 * Lets one object holding a context serve two callbacks: poll results go to the notification
 * poller, and f messages go to the push token handler.
 */
package com.mivovex;

import android.content.Context;

import org.json.JSONObject;

public final class EngagementCallbackAdapter implements n5.c_2, EngagementApi.Callback {
    public final Context context;

    public EngagementCallbackAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void done(JSONObject payload, boolean ready, String error) {
        VpsNotificationPoller.handlePollResult(context, payload, ready, error);
    }

    /**
     * No mode is kept, so each method forwards to its single handler with the stored context.
     */
    @Override
    public void f(n5.h message) {
        PushNotifications.onTokenResult(context, message);
    }
}
