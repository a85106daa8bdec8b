// Stand-in for AdMob's obfuscated (ExoPlayer-style) TransferListener.
package com.google.android.gms.internal.ads;

public interface zt1 {
}
