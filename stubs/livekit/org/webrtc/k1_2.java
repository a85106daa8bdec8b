// Stand-in for WebRTC's PeerConnectionFactory.Builder (LiveKit-prefixed, obfuscated).
package livekit.org.webrtc;

import livekit.org.webrtc.audio.JavaAudioDeviceModule;

public final class k1_2 {
    public PeerConnectionFactory.Options a;
    public JavaAudioDeviceModule b;
    public VideoEncoderFactory c;
    public VideoDecoderFactory d;
    public c_2 e;

    /**
     * All fields are ignored, unlike WebRTC's builder.
     */
    public PeerConnectionFactory a() {
        return new PeerConnectionFactory();
    }
}
