// Stand-in for an R8-merged class under Firebase Messaging's package: a consent action handler, and a holder whose h is a DataStore message channel.
package com.google.firebase.messaging;

import com.google.android.gms.internal.consent_sdk.h0;

public abstract class c0_2 implements h0 {
    public Object h;
}
