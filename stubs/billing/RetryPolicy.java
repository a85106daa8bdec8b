// Stand-in for Play Billing's retry settings class, used only as a monitor.
package billing;

public final class RetryPolicy {
}
