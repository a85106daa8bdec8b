// Stands for AdMob's internal RewardItem implementation (R8-renamed), which also holds AdMob's static ad web view factory e().
package com.google.android.gms.internal.ads;

import android.content.Context;

public class er implements a4.b_2 {

    // AdMob is not served here, so no ad web view can be made.
    public static b10 e(Context context, a1_2 size, String baseUrl, boolean a, boolean b, bg bg, Object c, version.VersionInfo versionInfo, Object d, render.RenderOptions renderOptions, zj tracker, Object e, Object f, vi0 vi0, gr0 gr0, af0 af0) throws j10 {
        throw new j10("Ad web view unavailable");
    }
}
