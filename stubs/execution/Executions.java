// Stand-in for the voice SDK's executeOnRTCThread helper.
package execution;

import kotlin.jvm.functions.Function0;

import rtcthread.RtcThread;

public final class Executions {

    public static void submit(ExecutionContext context, Object block) {
        if (Thread.currentThread().getName().startsWith("LK_RTC_THREAD")) {
            ((Function0) block).invoke();
        } else {
            RtcThread.executor.execute(() -> ((Function0) block).invoke());
        }
    }
}
