// Stand-in for WebRTC's VideoDecoderFactory (LiveKit-prefixed).
package livekit.org.webrtc;

public interface VideoDecoderFactory {
}
