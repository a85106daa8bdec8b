// Stand-in for AdMob's obfuscated settable future over an ad web view.
package com.google.android.gms.internal.ads;

import future.PendingResult;

public class vj extends PendingResult {
    public final b10 a;

    public vj(b10 webView) {
        this.a = webView;
    }
}
