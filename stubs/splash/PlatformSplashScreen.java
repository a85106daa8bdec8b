// Stands for androidx SplashScreen's API 31+ variant (renamed): like gv, installs nothing.
package splash;

import android.app.Activity;

import com.google.android.gms.internal.ads.gv;

public final class PlatformSplashScreen extends gv {
    public PlatformSplashScreen(Activity activity) {
        super(activity);
    }
}
