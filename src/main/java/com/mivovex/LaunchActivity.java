/*
 * Entry activity that installs a splash screen, a PlatformSplashScreen on API 31 and above, then
 * opens the main screen if the server session holds auth and the login screen otherwise. The
 * hand-off runs from a runnable posted after onCreate, and the activity finishes itself on every
 * path.
 */
package com.mivovex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.internal.ads.gv;

import splash.PlatformSplashScreen;

@SuppressLint("CustomSplashScreen")
public class LaunchActivity extends Activity {
    private boolean launched;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        gv splashScreen;
        if (Build.VERSION.SDK_INT >= 31) {
            splashScreen = new PlatformSplashScreen(this);
        } else {
            splashScreen = new gv(this);
        }
        splashScreen.j();
        super.onCreate(savedInstanceState);
        splashScreen.m(new EngagementLaunchCallback());
        // Posting to the decor view runs the runnable on the main thread after onCreate has
        // returned.
        getWindow().getDecorView().post(new MultiTaskRunnable(15, this));
    }

    static void launchNext(LaunchActivity a) { a.launchNextSafely(); }

    static boolean canSkipSplash() { return keepSplashOnScreen(); }

    private void launchNextSafely() {
        // The launched flag makes the hand-off run at most once, even if it is triggered again.
        if (launched || isFinishing()) return;
        launched = true;
        try {
            ServerSession.ensure(this);
            boolean authenticated = ServerSession.hasAuth(this);
            Intent intent = new Intent(this, authenticated ? MainActivity.class : LoginActivity.class);
            if (!authenticated) intent.putExtra("serverSelected", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } catch (Throwable ignored) {
            try {
                startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                overridePendingTransition(0, 0);
            } catch (Throwable ignoredAgain) {}
        } finally {
            // Finishing in finally removes this activity from the back stack whether or not a
            // screen was started.
            finish();
        }
    }

    // The splash screen is never held on screen.
    private static boolean keepSplashOnScreen() {
        return false;
    }
}
