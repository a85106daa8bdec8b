// Stand-in for kotlinx.coroutines' Deferred, renamed.
package async;

public class DeferredResult extends JobCore {
}
