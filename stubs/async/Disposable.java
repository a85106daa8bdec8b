// Stand-in for kotlinx.coroutines' DisposableHandle, renamed.
package async;

public interface Disposable {
    void dispose();
}
