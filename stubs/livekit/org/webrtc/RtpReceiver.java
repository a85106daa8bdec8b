// Stand-in for WebRTC's RtpReceiver (LiveKit-prefixed).
package livekit.org.webrtc;

public class RtpReceiver {
}
