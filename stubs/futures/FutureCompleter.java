// Stand-in for concurrent-futures' Completer, renamed.
package futures;

/**
 * Unlike concurrent-futures, complete and fail here never return false, even on repeated calls.
 */
public class FutureCompleter {
    public boolean cancelled;
    public FutureHolder future;
    public Object tag;
    public Object cancellation;
    public Object value;
    public Throwable failure;

    public boolean fail(Throwable throwable) {
        failure = throwable;
        return true;
    }

    public boolean complete(Object result) {
        value = result;
        return true;
    }
}
