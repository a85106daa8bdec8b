// Stand-in for WebRTC's WebRtcAudioEffects (LiveKit-prefixed): hardware AEC/NS availability.
package livekit.org.webrtc.audio;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

public final class c_2 {

    public static boolean b() {
        return AcousticEchoCanceler.isAvailable();
    }

    public static boolean d() {
        return NoiseSuppressor.isAvailable();
    }
}
