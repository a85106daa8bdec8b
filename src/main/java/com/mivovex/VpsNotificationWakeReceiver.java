/*
 * Handles the periodic wake alarm: goAsync keeps the broadcast alive while a new thread runs
 * handleWake. That method polls only when signed in, and it finishes the pending result in a
 * finally block even if the poll throws.
 */
package com.mivovex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VpsNotificationWakeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PendingResult pending = goAsync();
        new Thread(new ArgumentRunnableDispatcher(context, 8, pending), "molook-vps-notify-wake").start();
    }

    public static void handleWake(Context context, PendingResult pending) {
        try {
            ServerSession.ensure(context);
            if (ServerSession.hasAuth(context)) VpsNotificationPoller.pollOnce(context);
        } finally {
            pending.finish();
        }
    }
}
