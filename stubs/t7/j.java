// Stand-in for an obfuscated logging helper (the voice SDK's logger, AdMob's pinged events).
package t7;

import android.util.Log;
import android.util.Pair;

public final class j {

    public static void n(m_2 level, Throwable throwable, String message) {
        int priority = level.ordinal() + Log.VERBOSE;
        Log.println(priority, "LiveKit", throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable));
    }

    public static void B(Object source, String event, Pair... params) {
        StringBuilder builder = new StringBuilder(event);
        for (Pair param : params) {
            builder.append(' ').append(param.first).append('=').append(param.second);
        }
        Log.d("Ads", builder.toString());
    }
}
