// Stands for androidx's HandlerExecutor (R8-renamed): runs each task on the handler's thread.
package a0;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class f_2 implements Executor {
    private final Handler handler;

    public f_2(Handler handler, int kind) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        if (!handler.post(command)) throw new RejectedExecutionException(handler + " is shutting down");
    }
}
