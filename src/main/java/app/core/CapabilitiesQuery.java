/*
 * A one-argument Kotlin function that takes a MediaStreamTrack.MediaType and returns the RTP
 * sender capabilities that the held PeerConnectionFactory reports for that type.
 */
package app.core;

import kotlin.jvm.functions.Function1;

import livekit.org.webrtc.MediaStreamTrack;
import livekit.org.webrtc.PeerConnectionFactory;
import livekit.org.webrtc.RtpCapabilities;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class CapabilitiesQuery extends Lambda implements Function1 {
    public final PeerConnectionFactory factory;

    public CapabilitiesQuery(PeerConnectionFactory peerConnectionFactory) {
        // Arity 1 matches the single argument that invoke accepts.
        super(1);
        this.factory = peerConnectionFactory;
    }

    @Override
    public final Object invoke(Object obj) {
        // An argument that is not a MediaType fails this cast with ClassCastException before any
        // null check runs.
        MediaStreamTrack.MediaType mediaType = (MediaStreamTrack.MediaType) obj;
        // Both the argument and the factory's result go through Intrinsics' null checks before the
        // result is returned.
        Intrinsics.checkNotNullParameter(mediaType, "mediaType");
        RtpCapabilities capabilities = this.factory.getRtpSenderCapabilities(mediaType);
        Intrinsics.checkNotNullExpressionValue(capabilities, "getRtpSenderCapabilities(...)");
        return capabilities;
    }
}
