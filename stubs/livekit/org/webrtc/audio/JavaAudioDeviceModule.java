// Stand-in for WebRTC's JavaAudioDeviceModule (LiveKit-prefixed); h guards the native handle i.
package livekit.org.webrtc.audio;

public class JavaAudioDeviceModule {
    public final Object h = new Object();
    public long i;
}
