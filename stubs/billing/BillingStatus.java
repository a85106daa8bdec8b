// Stand-in for Play Billing's BillingResult, renamed.
package billing;

/**
 * Public fields stand in for BillingResult's getters and builder.
 */
public final class BillingStatus {
    public final int responseCode;
    public final String debugMessage;

    public BillingStatus(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
