// Stand-in for WebRTC's DataChannel (LiveKit-prefixed, obfuscated members); a holds the native reference.
package livekit.org.webrtc;

public class DataChannel {
    public long a;
    public boolean closed;

    public void i() {
        closed = true;
    }

    public void c() {
    }

    public void b() {
    }
}
