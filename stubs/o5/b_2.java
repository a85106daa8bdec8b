// Stands for Google ID's GoogleIdTokenCredential (R8-renamed): j() reads it from a credential bundle; m is the ID token.
package o5;

import android.os.Bundle;

public final class b_2 {
    public final String m;

    private b_2(String m) {
        this.m = m;
    }

    public static b_2 j(Bundle data) {
        return new b_2(data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN"));
    }
}
