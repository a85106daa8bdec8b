// Stands for AdMob's internal RewardedAd implementation (R8-renamed). With no ad network none is ever loaded; one asked to show reports that it can't, through its content callback.
package com.google.android.gms.internal.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class yw extends a4.c_2 {
    public final ContentCallbacks c = new ContentCallbacks();

    public static final class ContentCallbacks {
        public FullScreenContentCallback a;
    }

    @Override
    public void b(Activity activity, d3.q_2 listener) {
        FullScreenContentCallback callback = c.a;
        if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has no content to show."));
    }
}
