// Stand-in for AdMob's obfuscated ad web view tracker.
package com.google.android.gms.internal.ads;

public class zj {
}
