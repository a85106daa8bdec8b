/*
 * Runs one of three push notification token registration retry methods, chosen by kind, with the
 * stored context, text and number.
 */
package com.mivovex;

import android.content.Context;

// Runs one of the push notification tasks, chosen by kind.
public final class PushNotificationRunnable implements Runnable {

    public final int kind;
    public final Context context;
    public final String text;
    /**
     * Passed unchanged as the third argument to whichever retry method runs.
     */
    public final int number;

    public PushNotificationRunnable(Context context, String text, int number, int kind) {
        this.kind = kind;
        this.context = context;
        this.text = text;
        this.number = number;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Each case copies the fields into locals first, and every branch then makes the same
            // (context, text, number) call.
            case 0: {
                String text = this.text;
                int number = this.number;
                PushNotifications.TokenRegistrationCallback.retrySend(context, text, number);
                break;
            }
            case 1: {
                String text = this.text;
                int number = this.number;
                PushNotifications.retryTokenRegistrationLater(context, text, number);
                break;
            }
            default: {
                String text = this.text;
                int number = this.number;
                PushNotifications.retryTokenRegistration(context, text, number);
                break;
            }
        }
    }
}
