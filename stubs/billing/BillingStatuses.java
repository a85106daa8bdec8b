// Stand-in for Play Billing's BillingResults constants, renamed.
package billing;

public final class BillingStatuses {
    public static final BillingStatus SUCCESS = new BillingStatus(0, "");
    public static final BillingStatus SERVICE_MISSING = new BillingStatus(-1, "Service connection is disconnected.");
    public static final BillingStatus SETUP_FAILED = new BillingStatus(3, "Billing service unavailable on device.");
}
