// Stand-in for the voice SDK's audio-device listener that applies the communication workaround.
package bridge;

import audio.CommunicationFix;

public final class WorkaroundListener {
    public final CommunicationFix workaround;

    public WorkaroundListener(CommunicationFix workaround) {
        this.workaround = workaround;
    }
}
