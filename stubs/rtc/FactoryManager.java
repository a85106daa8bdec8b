// Stand-in for the voice SDK's peer connection factory holder under its other name.
package rtc;

import livekit.org.webrtc.PeerConnectionFactory;

public class FactoryManager extends PeerFactoryHandle {
    public final PeerConnectionFactory factory;

    public FactoryManager(PeerConnectionFactory factory) {
        super(factory);
        this.factory = factory;
    }
}
