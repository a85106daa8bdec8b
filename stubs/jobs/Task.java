// Stand-in for kotlinx.coroutines' Job, renamed.
package jobs;

import java.util.concurrent.CancellationException;

public interface Task {
    void cancel(CancellationException cause);
}
