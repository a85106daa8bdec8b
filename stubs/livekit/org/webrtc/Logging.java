// Stand-in for WebRTC's Logging (LiveKit-prefixed); logs to android.util.Log.
package livekit.org.webrtc;

import android.util.Log;

public final class Logging {

    public static void b(String tag, int severity, String message) {
        Log.println(severity <= 1 ? Log.DEBUG : severity == 2 ? Log.INFO : severity == 3 ? Log.WARN : Log.ERROR, tag, message);
    }
}
