// Stands for AdMob's RewardedAd (R8-renamed). There is no ad network here: every load fails with "no fill" through the caller's callback, on the main thread.
package a4;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class c_2 {
    public static void a(Context context, String adUnitId, d3.h request, d_2 callback) {
        if (context == null || adUnitId == null || request == null || callback == null) throw new IllegalArgumentException("Context, ad unit ID, request and callback cannot be null.");
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new d3.n_2(3, "No fill.")));
    }

    public abstract void b(Activity activity, d3.q_2 listener);
}
