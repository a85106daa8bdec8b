// Stand-in for an obfuscated WebRTC resource (LiveKit-prefixed) made by d() and released by release().
package livekit.org.webrtc;

public class o0_2 {
    public static Object b = new Object();
    public final Object a;
    public final Object c;
    public boolean released;

    public o0_2(Object shared, Object config) {
        this.a = shared;
        this.c = config;
    }

    public static o0_2 d(Object shared, Object config) {
        return new o0_2(shared, config);
    }

    public void release() {
        released = true;
    }
}
