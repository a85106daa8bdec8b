package app.core;

import execution.ExecutionContext;
import execution.Executions;

import java.io.Closeable;

import rtc.PeerFactoryHandle;

/**
 * Closes a factory handle by submitting ProviderLambda kind 0 through Executions rather than acting
 * on the calling thread.
 */
public final class FactoryCloser implements Closeable {
    public final PeerFactoryHandle factory;

    public FactoryCloser(PeerFactoryHandle handle) {
        this.factory = handle;
    }

    @Override
    public final void close() {
        PeerFactoryHandle handle = this.factory;
        Executions.submit(new ExecutionContext(handle), new ProviderLambda(0, handle));
    }
}
