// Stand-in for WebRTC's VideoEncoder (LiveKit-prefixed).
package livekit.org.webrtc;

public interface VideoEncoder {
}
