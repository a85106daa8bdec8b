// Stand-in for the voice SDK's obfuscated data channel holder.
package u7;

import livekit.org.webrtc.DataChannel;

public class h {
    public DataChannel a;
}
