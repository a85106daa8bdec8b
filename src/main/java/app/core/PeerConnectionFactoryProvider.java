/*
 * Builds a PeerConnectionFactory and returns it wrapped in a FactoryManager. All six dependencies
 * are resolved on the calling thread first. If the caller's thread name starts with LK_RTC_THREAD,
 * the factory is built directly; otherwise a PeerFactoryTask is submitted to RtcThread.executor
 * and the caller blocks until it returns. Either way the result is null-checked and cast to
 * FactoryManager.
 */
package app.core;

import com.google.android.gms.internal.ads.gv;
import com.google.android.gms.internal.ads.wa0;

import di.Binding;

import java.util.concurrent.Future;

import kotlin.jvm.internal.Intrinsics;

import livekit.org.webrtc.PeerConnectionFactory;
import livekit.org.webrtc.VideoDecoderFactory;
import livekit.org.webrtc.VideoEncoderFactory;
import livekit.org.webrtc.audio.JavaAudioDeviceModule;
import livekit.org.webrtc.c_2;
import livekit.org.webrtc.k1_2;

import memory.CloseableManager;

import provision.ValueProvider;

import rtc.FactoryManager;

import rtcthread.RtcThread;

import kotlin.text.StringsKt;

public final class PeerConnectionFactoryProvider implements Binding {
    public final ValueProvider webrtcInitProvider;
    public final ValueProvider audioModuleProvider;
    public final gv encoderFactory;
    public final wa0 decoderFactory;
    public final ValueProvider memoryManagerProvider;
    /**
     * Its result is cast to c_2, so this AudioProvider must be built with a kind whose value is a
     * c_2.
     */
    public final AudioProvider extraProvider;

    public PeerConnectionFactoryProvider(ValueProvider webrtcInitProvider, ValueProvider audioModuleProvider, gv encoderFactory, wa0 decoderFactory, NullProvider unused, ValueProvider memoryManagerProvider, AudioProvider extraProvider) {
        this.webrtcInitProvider = webrtcInitProvider;
        this.audioModuleProvider = audioModuleProvider;
        this.encoderFactory = encoderFactory;
        this.decoderFactory = decoderFactory;
        this.memoryManagerProvider = memoryManagerProvider;
        this.extraProvider = extraProvider;
    }

    @Override
    public final Object get() {
        try {
            // The WebRtcInitialization value is resolved first, so whatever that provider does
            // runs before the audio module and codec factories are fetched.
            WebRtcInitialization webrtcInitialization = (WebRtcInitialization) this.webrtcInitProvider.get();
            JavaAudioDeviceModule audioDeviceModule = (JavaAudioDeviceModule) this.audioModuleProvider.get();
            VideoEncoderFactory videoEncoderFactory = (VideoEncoderFactory) this.encoderFactory.get();
            VideoDecoderFactory videoDecoderFactory = (VideoDecoderFactory) this.decoderFactory.get();
            CloseableManager memoryManager = (CloseableManager) this.memoryManagerProvider.get();
            c_2 audioProcessingFactory = (c_2) this.extraProvider.get();
            Intrinsics.checkNotNullParameter(webrtcInitialization, "webrtcInitialization");
            Intrinsics.checkNotNullParameter(audioDeviceModule, "audioDeviceModule");
            Intrinsics.checkNotNullParameter(memoryManager, "memoryManager");
            String name = Thread.currentThread().getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            Object partialObj;
            // The prefix match is case-sensitive, so a thread named LK_RTC_THREAD followed by any
            // suffix takes the direct path.
            if (StringsKt.startsWith(name, "LK_RTC_THREAD", false)) {
                final k1_2 builder = new k1_2();
                builder.b = audioDeviceModule;
                builder.e = audioProcessingFactory;
                builder.c = videoEncoderFactory;
                builder.d = videoDecoderFactory;
                PeerConnectionFactory partialObject = builder.a();
                FactoryManager peerConnectionFactoryContext = new FactoryManager(partialObject);
                partialObj = peerConnectionFactoryContext;
                // The inline path registers a FactoryCloser for the new manager with
                // memoryManager; the task path is given memoryManager as well.
                memoryManager.register(new FactoryCloser(peerConnectionFactoryContext));
            } else {
                PeerFactoryTask peerFactoryTask = new PeerFactoryTask(audioDeviceModule, audioProcessingFactory, videoEncoderFactory, videoDecoderFactory, null, memoryManager);
                Future submit = RtcThread.executor.submit(peerFactoryTask);
                // Future.get blocks until the task finishes. A task failure arrives as an
                // ExecutionException and an interrupt as an InterruptedException, and the catch
                // below rethrows both unchanged.
                partialObj = submit.get();
            }
            // A null result from either path fails here instead of being returned.
            Intrinsics.checkNotNull(partialObj);
            return (FactoryManager) partialObj;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
