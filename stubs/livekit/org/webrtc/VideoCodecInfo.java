// Stand-in for WebRTC's VideoCodecInfo (LiveKit-prefixed).
package livekit.org.webrtc;

public class VideoCodecInfo {
}
