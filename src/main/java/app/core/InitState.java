package app.core;

public abstract class InitState {
    /**
     * Set by TaskRunner kind 0 and WebRtcProvider kind 0 after PeerConnectionFactory.k returns. Nothing shown resets it.
     */
    public static boolean initialized = false;
}
