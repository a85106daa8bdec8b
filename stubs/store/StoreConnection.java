// Stand-in for DataStore's storage connection, renamed.
package store;

public class StoreConnection {
    public boolean closed;

    public void close() {
        closed = true;
    }
}
