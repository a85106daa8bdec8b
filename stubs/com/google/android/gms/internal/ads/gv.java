// Stands for androidx SplashScreen (R8-renamed). Nothing is installed; the keep-on-screen condition is asked once.
package com.google.android.gms.internal.ads;

import android.app.Activity;

public class gv {
    private final Activity activity;
    private boolean keepOnScreen;

    public gv(Activity activity) {
        this.activity = activity;
    }

    public void j() {
    }

    public void m(launch.LaunchGate condition) {
        keepOnScreen = condition.isLaunchReady();
    }

    // As the voice SDK's video encoder factory provider (same renamed name): no video encoder is served.
    public Object get() {
        return null;
    }
}
