/*
 * Supplies one of two objects, depending on which constructor built it. Kind 0 creates an o0_2
 * through o0_2.d(null, o0_2.b) and registers it, wrapped in a ResourceCloser, with the
 * CloseableManager the delegate yields before returning it. Kind 1 wraps the delegate's value,
 * cast to the room a_2 type, in a new xp0.
 */
package app.core;

import com.google.android.gms.internal.ads.xp0;

import di.Binding;

import kotlin.jvm.internal.Intrinsics;

import livekit.org.webrtc.o0_2;

import memory.CloseableManager;

import provision.ValueProvider;

public final class MemoryProvider implements Binding {
    public final int kind;
    public final ValueProvider delegate;

    /**
     * Passing a DependencyFactory only selects kind 0; it is not stored.
     */
    public MemoryProvider(DependencyFactory dependencyFactory, ValueProvider delegate) {
        this.kind = 0;
        this.delegate = delegate;
    }

    public MemoryProvider(ValueProvider delegate) {
        this.kind = 1;
        this.delegate = delegate;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                CloseableManager memoryManager = (CloseableManager) this.delegate.get();
                Intrinsics.checkNotNullParameter(memoryManager, "memoryManager");
                o0_2 resource = o0_2.d(null, o0_2.b);
                memoryManager.register(new ResourceCloser(2, resource));
                return resource;
            }
            default: {
                Object obj = this.delegate.get();
                return new xp0((io.livekit.android.room.a_2) obj);
            }
        }
    }
}
