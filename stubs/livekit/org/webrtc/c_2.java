// Stand-in for an obfuscated WebRTC audio processing factory (LiveKit-prefixed).
package livekit.org.webrtc;

public class c_2 {
}
