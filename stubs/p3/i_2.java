// Stand-in for AdMob's obfuscated client logger.
package p3;

import android.util.Log;

public final class i_2 {

    public static void d(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }

    public static void a(String message) {
        Log.d("Ads", message);
    }
}
