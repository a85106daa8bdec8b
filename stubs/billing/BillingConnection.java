// Stand-in for Play Billing's BillingClientImpl, renamed: its connection state and probed API levels.
package billing;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.internal.play_billing.d_2;

public class BillingConnection {
    public final Object lock = new Object();
    public int state;
    public Object libraryVersion;
    public Object clientInfo;
    public d_2 service;
    public Context context;
    public Object pendingPurchasesParams;
    public boolean subscriptionsSupported;
    public int inAppApiLevel;
    public int lastResponseCode;

    public void setState(int state) {
        synchronized (lock) {
            this.state = state;
        }
    }

    public void logResult(int reason, int attemptId, BillingStatus status) {
        Log.w("BillingClient", "Setup result " + reason + " (attempt " + attemptId + "): " + status.responseCode);
    }

    public static void recordInAppApiLevel(BillingConnection connection, int level) {
        connection.inAppApiLevel = level;
    }

    public static void recordResponseCode(BillingConnection connection, int code) {
        connection.lastResponseCode = code;
    }
}
