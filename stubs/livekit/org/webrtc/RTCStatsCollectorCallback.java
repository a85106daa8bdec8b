// Stand-in for WebRTC's RTCStatsCollectorCallback (LiveKit-prefixed).
package livekit.org.webrtc;

public interface RTCStatsCollectorCallback {
}
