/*
 * Fetches the PeerConnectionFactory from its provider, rejects null, and wraps it in a new
 * CapabilitiesQuery on every get; nothing is cached between calls.
 */
package app.core;

import di.Binding;

import kotlin.jvm.internal.Intrinsics;

import livekit.org.webrtc.PeerConnectionFactory;

import provision.ValueProvider;

public final class PeerConnectionWrapperProvider implements Binding {
    public final ValueProvider factoryProvider;

    public PeerConnectionWrapperProvider(ValueProvider factoryProvider) {
        this.factoryProvider = factoryProvider;
    }

    @Override public final Object get() {
        PeerConnectionFactory peerConnectionFactory = (PeerConnectionFactory) this.factoryProvider.get();
        Intrinsics.checkNotNullParameter(peerConnectionFactory, "peerConnectionFactory");
        return new CapabilitiesQuery(peerConnectionFactory);
    }
}
