// Stand-in for WebRTC's MediaStreamTrack (LiveKit-prefixed).
package livekit.org.webrtc;

public class MediaStreamTrack {

    public enum MediaType {
        MEDIA_TYPE_AUDIO,
        MEDIA_TYPE_VIDEO
    }
}
