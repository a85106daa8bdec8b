// Stand-in for the voice SDK's stats collection coroutine.
package stats;

import livekit.org.webrtc.RTCStatsCollectorCallback;
import livekit.org.webrtc.RtpReceiver;

public class StatsTask implements Runnable {
    public final StatsSource source;
    public final RTCStatsCollectorCallback callback;
    public final RtpReceiver receiver;

    public StatsTask(StatsSource source, RTCStatsCollectorCallback callback, RtpReceiver receiver, Object continuation) {
        this.source = source;
        this.callback = callback;
        this.receiver = receiver;
    }

    /**
     * Empty here, so callback never fires; the SDK's task requests receiver stats.
     */
    @Override
    public void run() {
    }
}
