// Stand-in for WebRTC's PeerConnectionFactory.InitializationOptions (LiveKit-prefixed, obfuscated).
package livekit.org.webrtc;

import android.content.Context;

public final class i1 {
    public final Context a;
    public final Object b;

    public i1(Context context, common.LayoutChangeListener listener) {
        this.a = context;
        this.b = listener;
    }

    public i1(Context context, listeners.LayoutChangeListener listener) {
        this.a = context;
        this.b = listener;
    }
}
