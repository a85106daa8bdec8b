// Stand-in for WebRTC's RtpCapabilities (LiveKit-prefixed).
package livekit.org.webrtc;

public class RtpCapabilities {
}
