// Stand-in for an obfuscated WebRTC VideoEncoder wrapper (LiveKit-prefixed).
package livekit.org.webrtc;

public abstract class e2_2 implements VideoEncoder {
}
