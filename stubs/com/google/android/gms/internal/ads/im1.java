// Stand-in for AdMob's obfuscated (ExoPlayer-style) DataSpec: uri a, position c, length d.
package com.google.android.gms.internal.ads;

import android.net.Uri;

public final class im1 {
    public final Uri a;
    public final long c;
    public final long d;

    public im1(Uri uri, long position, long length) {
        this.a = uri;
        this.c = position;
        this.d = length;
    }
}
