// Stand-in for an obfuscated AdMob internal type.
package com.google.android.gms.internal.ads;

public class mm1 {
}
