// Stand-in for kotlinx.coroutines' JobSupport, renamed: STATE reads a job's state, finish completes it.
package async;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class JobCore {
    public static final AtomicReferenceFieldUpdater STATE = AtomicReferenceFieldUpdater.newUpdater(JobCore.class, Object.class, "state");
    public volatile Object state = new PendingState();

    public void finish(Object update) {
        STATE.compareAndSet(this, state, update);
    }
}
