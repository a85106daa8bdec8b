// Stand-in for DataStore's scope failure handler, renamed.
package store;

public class StoreScope {
    public Throwable failure;

    public void handleFailure(Throwable throwable) {
        failure = throwable;
    }
}
