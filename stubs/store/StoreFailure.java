// Stand-in for DataStore's Final state, renamed.
package store;

public class StoreFailure {
    public final Throwable error;

    public StoreFailure(Throwable error) {
        this.error = error;
    }
}
