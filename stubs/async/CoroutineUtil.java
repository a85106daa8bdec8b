// Stand-in for kotlinx.coroutines helpers (launch on a global scope, unboxing a job's completed state), renamed.
package async;

public final class CoroutineUtil {

    public static void launchDetached(Object block) {
        Thread thread = new Thread((Runnable) block, "detached");
        thread.setDaemon(true);
        thread.start();
    }

    public static Object unwrapResult(Object state) {
        return state instanceof PendingState ? null : state;
    }
}
