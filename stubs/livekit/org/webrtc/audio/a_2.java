// Stand-in for WebRTC's JavaAudioDeviceModule.Builder (LiveKit-prefixed, obfuscated).
package livekit.org.webrtc.audio;

import android.content.Context;
import android.media.AudioAttributes;

import audio.BufferCallbackDispatcher;
import audio.SamplesDispatcher;

import bridge.WorkaroundListener;

/**
 * Every field is ignored; WebRTC's builder configures the module from them.
 */
public final class a_2 {
    public final Context a;
    public Object e;
    public Object f;
    public SamplesDispatcher g;
    public BufferCallbackDispatcher h;
    public WorkaroundListener i;
    public Object j;
    public boolean k;
    public boolean l;
    public AudioAttributes m;

    public a_2(Context context) {
        this.a = context;
    }

    public JavaAudioDeviceModule a() {
        return new JavaAudioDeviceModule();
    }
}
