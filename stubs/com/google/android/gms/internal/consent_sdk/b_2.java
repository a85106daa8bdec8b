// Stand-in for UMP's internal activity-state tracker (R8-renamed).
package com.google.android.gms.internal.consent_sdk;

public class b_2 {
}
