// Stands for Play Billing's BillingResult (R8-renamed): a response code and its message.
package o2;

public final class f_2 {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    public final int responseCode;
    public final String debugMessage;

    public f_2(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage == null ? "" : debugMessage;
    }
}
