// Stand-in for kotlinx.coroutines' Dispatchers holder, renamed.
package dispatch;

import exec.WorkDispatcher;

public final class DispatcherHolder {
    public static final WorkDispatcher shared = new WorkDispatcher() {
    };
}
