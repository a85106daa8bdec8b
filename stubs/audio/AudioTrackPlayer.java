// Stand-in for the voice SDK's audio track player.
package audio;

import android.media.AudioTrack;

import java.io.Closeable;

public class AudioTrackPlayer {
    public Input input;
    public AudioTrack audioTrack;

    public interface Input extends Closeable {
        @Override
        void close();
    }

    public void stop() {
        if (audioTrack != null) {
            audioTrack.stop();
        }
    }
}
