// Stand-in for WebRTC's ExternalAudioProcessingFactory (LiveKit-prefixed).
package livekit.org.webrtc;

public class ExternalAudioProcessingFactory {
}
