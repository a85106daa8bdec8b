// Stand-in for the voice SDK's logger; logs to android.util.Log.
package logging;

import android.util.Log;

public final class Logger {

    public static void log(LogLevel level, Throwable throwable, String message) {
        Log.println(level.ordinal() + Log.VERBOSE, "LiveKit", throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable));
    }
}
