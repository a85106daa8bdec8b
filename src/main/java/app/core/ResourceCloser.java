/*
 * Releases one resource, picked by kind, when closed: kind 0 an AudioTrackPlayer, kind 1 a
 * JavaAudioDeviceModule's native reference, and any other kind an o0_2 through its release.
 */
package app.core;

import android.media.AudioTrack;

import audio.AudioTrackPlayer;

import java.io.Closeable;

import livekit.org.webrtc.JniCommon;
import livekit.org.webrtc.audio.JavaAudioDeviceModule;
import livekit.org.webrtc.o0_2;

public final class ResourceCloser implements Closeable {
    public final int kind;
    public final Object target;

    public ResourceCloser(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void close() {
        switch (this.kind) {
            case 0:
                Object obj = this.target;
                AudioTrackPlayer player = (AudioTrackPlayer) obj;
                // The input is closed before stop. The AudioTrack, when present, is released while
                // holding its own monitor.
                player.input.close();
                player.stop();
                AudioTrack audioTrack = player.audioTrack;
                if (audioTrack != null) {
                    synchronized (audioTrack) {
                        audioTrack.release();
                    }
                }
                return;
            case 1:
                JavaAudioDeviceModule javaAudioDeviceModule = (JavaAudioDeviceModule) this.target;
                synchronized (javaAudioDeviceModule.h) {
                    long handle = javaAudioDeviceModule.i;
                    // While h's monitor is held, i is zeroed after its release, so a second close
                    // finds 0 and releases nothing again.
                    if (handle != 0) {
                        JniCommon.nativeReleaseRef(handle);
                        javaAudioDeviceModule.i = 0L;
                    }
                }
                return;
            default:
                ((o0_2) this.target).release();
                return;
        }
    }
}
