// Stand-in for WebRTC's PeerConnectionFactory (LiveKit-prefixed, obfuscated members); no native media engine.
package livekit.org.webrtc;

public class PeerConnectionFactory {
    private static i1 initializationOptions;
    private boolean disposed;

    public static void k(i1 options) {
        initializationOptions = options;
    }

    public RtpCapabilities getRtpSenderCapabilities(MediaStreamTrack.MediaType mediaType) {
        return new RtpCapabilities();
    }

    public void i() {
        disposed = true;
    }

    public static class Options {
    }
}
