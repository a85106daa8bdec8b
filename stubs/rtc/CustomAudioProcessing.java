// Stand-in for the voice SDK's custom audio processing wrapper.
package rtc;

import livekit.org.webrtc.ExternalAudioProcessingFactory;

public class CustomAudioProcessing {
    public ExternalAudioProcessingFactory externalFactory;
}
