// Stand-in for a kotlinx.coroutines Channel, renamed: a queue that can be closed.
package channel;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageChannel {
    private final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
    public volatile Throwable closeCause;
    public volatile boolean closed;

    public boolean close(Throwable cause, boolean unused) {
        if (closed) {
            return false;
        }
        closeCause = cause;
        closed = true;
        return true;
    }

    public Object poll() {
        return queue.poll();
    }
}
