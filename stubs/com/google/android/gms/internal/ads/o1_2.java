// Stands for R8-outlined window-bar calls (API 30) that landed in AdMob's renamed package: content drawn behind the bars, and bars that come back with a swipe.
package com.google.android.gms.internal.ads;

import android.view.Window;
import android.view.WindowInsetsController;

public final class o1_2 {
    private o1_2() {}

    public static void q(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    public static void r(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
