// Stand-in for an obfuscated AdMob holder of the empty response-header map.
package com.google.android.gms.internal.ads;

import java.util.Collections;
import java.util.Map;

public final class g81 {
    public static final Map m = Collections.emptyMap();
}
