// Stand-in for an obfuscated AdMob ad web view dependency.
package com.google.android.gms.internal.ads;

public class bg {
}
