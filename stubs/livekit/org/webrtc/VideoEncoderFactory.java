// Stand-in for WebRTC's VideoEncoderFactory (LiveKit-prefixed).
package livekit.org.webrtc;

public interface VideoEncoderFactory {
    VideoEncoder createEncoder(VideoCodecInfo info);

    VideoCodecInfo[] getSupportedCodecs();
}
