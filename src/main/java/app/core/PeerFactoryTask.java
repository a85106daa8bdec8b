/*
 * Builds a PeerConnectionFactory from the held audio device module, environment, codec factories
 * and optional options, wraps it in a FactoryManager handle, and returns that handle from call.
 * Before returning, it registers with listenerRegistry a FactoryCloser for the handle; that
 * closer's close submits ProviderLambda kind 0 for the handle through Executions.
 */
package app.core;

import java.util.concurrent.Callable;

import lifecycle.CloseableRegistry;

import livekit.org.webrtc.PeerConnectionFactory;
import livekit.org.webrtc.VideoDecoderFactory;
import livekit.org.webrtc.VideoEncoderFactory;
import livekit.org.webrtc.audio.JavaAudioDeviceModule;
import livekit.org.webrtc.k1_2;

import rtc.FactoryManager;
import rtc.PeerFactoryHandle;

public final class PeerFactoryTask implements Callable {
    public final JavaAudioDeviceModule audioDeviceModule;
    public final livekit.org.webrtc.c_2 environment;
    public final PeerConnectionFactory.Options options;
    public final VideoEncoderFactory videoEncoderFactory;
    public final VideoDecoderFactory videoDecoderFactory;
    public final CloseableRegistry listenerRegistry;

    public PeerFactoryTask(JavaAudioDeviceModule javaAudioDeviceModule, livekit.org.webrtc.c_2 environment, VideoEncoderFactory videoEncoderFactory, VideoDecoderFactory videoDecoderFactory, PeerConnectionFactory.Options options, CloseableRegistry listenerRegistry) {
        this.audioDeviceModule = javaAudioDeviceModule;
        this.environment = environment;
        this.videoEncoderFactory = videoEncoderFactory;
        this.videoDecoderFactory = videoDecoderFactory;
        this.options = options;
        this.listenerRegistry = listenerRegistry;
    }

    @Override
    public final Object call() {
        k1_2 builder = new k1_2();
        builder.b = this.audioDeviceModule;
        builder.e = this.environment;
        builder.c = this.videoEncoderFactory;
        builder.d = this.videoDecoderFactory;
        PeerConnectionFactory.Options options = this.options;
        // Options are copied only when present; with null, builder field a keeps whatever k1_2
        // starts with.
        if (options != null) {
            builder.a = options;
        }
        // Each call builds a new factory and registers one more closer, so repeated calls pile up
        // entries in listenerRegistry.
        PeerConnectionFactory factory = builder.a();
        PeerFactoryHandle handle = new FactoryManager(factory);
        FactoryCloser closer = new FactoryCloser(handle);
        this.listenerRegistry.register(closer);
        return handle;
    }
}
