// Stand-in for the voice SDK's peer connection factory holder (u7.k_2: the factory and its disposed flag).
package rtc;

import livekit.org.webrtc.PeerConnectionFactory;

import u7.k_2;

public class PeerFactoryHandle extends k_2 {

    public PeerFactoryHandle(PeerConnectionFactory factory) {
        this.a = factory;
    }
}
