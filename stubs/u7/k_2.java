// Stand-in for the voice SDK's peer connection factory holder: the factory and its disposed flag.
package u7;

import livekit.org.webrtc.PeerConnectionFactory;

public class k_2 {
    public PeerConnectionFactory a;
    public boolean b;
}
