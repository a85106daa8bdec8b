// Stand-in for the voice SDK's marker that WebRTC initialization has run.
package app.core;

public final class WebRtcInitialization {
    public static final WebRtcInitialization INSTANCE = new WebRtcInitialization();

    private WebRtcInitialization() {
    }
}
