// Stand-in for kotlinx.coroutines' Job, renamed.
package async;

public interface TaskHandle {
}
