// Stand-in for UMP's internal consent data (R8-renamed).
package com.google.android.gms.internal.consent_sdk;

public class h {
}
