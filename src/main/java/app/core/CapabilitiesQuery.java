package app.core;

import callbacks.UnaryFunction;

import livekit.org.webrtc.MediaStreamTrack;
import livekit.org.webrtc.PeerConnectionFactory;
import livekit.org.webrtc.RtpCapabilities;

import runtime.LambdaBase;
import runtime.NullChecks;

/**
 * Maps a media type to the factory's RTP sender capabilities.
 */
public final class CapabilitiesQuery extends LambdaBase implements UnaryFunction {
    public final PeerConnectionFactory factory;

    public CapabilitiesQuery(PeerConnectionFactory peerConnectionFactory) {
        super(1);
        this.factory = peerConnectionFactory;
    }

    @Override
    public final Object invoke(Object obj) {
        MediaStreamTrack.MediaType mediaType = (MediaStreamTrack.MediaType) obj;
        // Both the argument and the factory's result go through NullChecks before the result is
        // returned.
        NullChecks.checkParameter(mediaType, "mediaType");
        RtpCapabilities capabilities = this.factory.getRtpSenderCapabilities(mediaType);
        NullChecks.checkExpression(capabilities, "getRtpSenderCapabilities(...)");
        return capabilities;
    }
}
