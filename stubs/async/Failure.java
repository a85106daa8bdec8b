// Stand-in for kotlinx.coroutines' CompletedExceptionally, renamed.
package async;

public class Failure {
    public final Throwable cause;
    public final boolean handled;

    public Failure(Throwable cause, boolean handled) {
        this.cause = cause;
        this.handled = handled;
    }
}
