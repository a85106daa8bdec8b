// Stands for Google Sign-In's GoogleSignInClient (R8-renamed). c() gives the sign-in intent of Play services, and fails when this device has no activity to answer it, which here it never has.
package f4;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class a_2 {
    private final Activity activity;
    private final GoogleSignInOptions options;

    public a_2(Activity activity, Activity host, Object api, GoogleSignInOptions options, k4.h settings) {
        this.activity = activity;
        this.options = options;
    }

    public Intent c() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new ActivityNotFoundException("Google Sign-In is not available on this device.");
        }
        return intent;
    }
}
