// Stand-in for DataStore's DataStoreImpl, renamed: its state output and lazy storage connection.
package store;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import lang.LazyValue;

public class StoreHandle {
    public final Queue output = new ConcurrentLinkedQueue();
    public LazyValue connection;
}
