// Stand-in for AdMob's obfuscated async function.
package com.google.android.gms.internal.ads;

import future.PendingResult;

public interface ha1 {
    PendingResult a() throws j10;
}
