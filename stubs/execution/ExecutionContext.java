// Stand-in for the voice SDK's coroutine context bound to a factory handle.
package execution;

import rtc.PeerFactoryHandle;

public final class ExecutionContext {
    public final PeerFactoryHandle handle;

    public ExecutionContext(PeerFactoryHandle handle) {
        this.handle = handle;
    }
}
