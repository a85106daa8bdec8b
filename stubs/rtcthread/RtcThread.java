// Stand-in for the voice SDK's single RTC thread (named LK_RTC_THREAD).
package rtcthread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RtcThread {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "LK_RTC_THREAD");
        thread.setDaemon(true);
        return thread;
    });
}
