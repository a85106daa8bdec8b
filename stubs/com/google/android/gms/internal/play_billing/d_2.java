// Stand-in for Play Billing's obfuscated in-app billing service binder.
package com.google.android.gms.internal.play_billing;

public interface d_2 {
}
