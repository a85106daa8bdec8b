// Stand-in for the voice SDK's obfuscated VideoEncoder wrapper.
package u7;

import livekit.org.webrtc.VideoEncoder;

public final class w_2 implements VideoEncoder {
    public final VideoEncoder a;

    public w_2(VideoEncoder inner) {
        this.a = inner;
    }
}
