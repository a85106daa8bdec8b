// Stand-in for Play Billing's obfuscated IInAppBillingService calls.
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;

import billing.InitializeCallback;

public interface b_2 extends d_2 {
    int e2(String packageName, int apiVersion, String type);

    int M2(int apiVersion, String packageName, String type, Bundle extraParams);

    void W3(String packageName, Bundle params, InitializeCallback callback);
}
