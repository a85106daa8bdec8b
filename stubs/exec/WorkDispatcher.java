// Stand-in for a kotlinx.coroutines dispatcher, renamed.
package exec;

public interface WorkDispatcher {
}
