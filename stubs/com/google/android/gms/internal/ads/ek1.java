// Stand-in for AdMob's obfuscated (ExoPlayer-style) DataSource.
package com.google.android.gms.internal.ads;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

public interface ek1 {
    long b(im1 dataSpec) throws IOException;

    void d(zt1 transferListener);

    int e(byte[] buffer, int offset, int length) throws IOException;

    Uri f();

    Map h();

    void l() throws IOException;
}
