// Stand-in for AdMob's obfuscated service registry: C.h is the crash reporter.
package j3;

import android.util.Log;

public final class k_2 {
    public static final k_2 C = new k_2();
    public final Reporter h = new Reporter();

    public static final class Reporter {

        public void d(String tag, Throwable throwable) {
            Log.w(tag, throwable);
        }
    }
}
