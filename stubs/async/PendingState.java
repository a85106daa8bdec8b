// Stand-in for kotlinx.coroutines' Incomplete job state, renamed.
package async;

public class PendingState {
}
