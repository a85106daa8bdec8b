// Stand-in for androidx.loader's ModernAsyncTask, renamed: worker does the work, postResult delivers it.
package loader;

import java.util.concurrent.atomic.AtomicBoolean;

public class BackgroundTask {
    public final AtomicBoolean invoked = new AtomicBoolean();
    public final AtomicBoolean failed = new AtomicBoolean();
    public Worker worker;
    public Object result;

    public interface Worker {
        Object doWork();
    }

    public void postResult(Object value) {
        result = value;
    }
}
