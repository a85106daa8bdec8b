// Stand-in for Play Billing's initialize() callback, renamed.
package billing;

public class InitializeCallback {
    public final BillingConnection connection;
    public final ConnectTask task;
    public final Boolean connecting;
    public final int attempt;

    public InitializeCallback(BillingConnection connection, ConnectTask task, Boolean connecting, int attempt) {
        this.connection = connection;
        this.task = task;
        this.connecting = connecting;
        this.attempt = attempt;
    }
}
