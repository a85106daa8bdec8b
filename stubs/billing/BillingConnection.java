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

    // The client surface the gold store uses. No Play Store is reachable here, so every request
    // answers BILLING_UNAVAILABLE on the main thread and no purchase ever completes.
    public interface SetupListener { void onSetupFinished(o2.f_2 result); }

    public interface ProductsListener { void onListLoaded(o2.f_2 result, java.util.List list); }

    public interface PurchasesListener { void onStateLoaded(o2.f_2 result, o2.m_2 purchase); }

    private PurchasesListener updates;

    public BillingConnection() {
    }

    public BillingConnection(Context context, PurchasesListener updates) {
        this.context = context == null ? null : context.getApplicationContext();
        this.updates = updates;
    }

    private static o2.f_2 unavailable() {
        return new o2.f_2(o2.f_2.BILLING_UNAVAILABLE, "Google Play Billing is not available on this device.");
    }

    private static void post(Runnable r) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(r);
    }

    public void startConnection(SetupListener listener) {
        // Play Billing moves to connecting and then connected, but this stub leaves state at 0, so
        // isReady gives false unless something else sets state 2.
        setState(0);
        post(() -> listener.onSetupFinished(unavailable()));
    }

    public boolean isReady() {
        synchronized (lock) {
            return state == 2;
        }
    }

    public void queryProducts(String[] productIds, ProductsListener listener) {
        post(() -> listener.onListLoaded(unavailable(), new java.util.ArrayList()));
    }

    // Pending purchases: there are none, so the listener is not called.
    public void queryPurchases(PurchasesListener listener) {
    }

    public o2.f_2 launchBillingFlow(android.app.Activity activity, o2.h product) {
        // Play Billing opens a purchase screen here, but this stub ignores the activity and
        // product and opens nothing.
        return unavailable();
    }

    public void consume(o2.m_2 purchase, SetupListener listener) {
        post(() -> listener.onSetupFinished(unavailable()));
    }

    public void endConnection() {
        setState(3);
        updates = null;
    }
}
