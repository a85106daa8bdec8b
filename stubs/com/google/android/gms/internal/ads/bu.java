// Stand-in for an obfuscated AdMob bundle helper: puts a string that is present.
package com.google.android.gms.internal.ads;

import android.os.Bundle;

public final class bu {

    public static void E(String key, Bundle bundle, String value) {
        if (value != null) {
            bundle.putString(key, value);
        }
    }
}
