// Stand-in for WebRTC's JniCommon (LiveKit-prefixed); there is no native library, so releasing a reference does nothing.
package livekit.org.webrtc;

public final class JniCommon {

    public static void nativeReleaseRef(long reference) {
    }
}
