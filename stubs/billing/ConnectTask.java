// Stand-in for Play Billing's service-connection setup task, renamed: reports the setup result.
package billing;

import android.util.Log;

public class ConnectTask {
    public BillingConnection client;
    public int attemptId;
    public BillingStatus result;

    /**
     * The status is only stored here, and no setup listener is called.
     */
    public void notifyResult(BillingStatus status) {
        result = status;
    }

    public void reportException(Exception e, boolean connecting) {
        reportFailure(e, connecting, 0);
    }

    public void reportFailure(Exception e, boolean connecting, int attempt) {
        Log.w("BillingClient", "Billing setup failed (attempt " + attempt + ")", e);
        client.setState(0);
        notifyResult(BillingStatuses.SERVICE_MISSING);
    }

    public void reportSuccess(int code, boolean connecting) {
        client.setState(2);
    }

    public void reportSetupResult(BillingStatus status, int errorCode, Object details, boolean connecting, int attempt) {
        client.logResult(errorCode, attemptId, status);
    }
}
