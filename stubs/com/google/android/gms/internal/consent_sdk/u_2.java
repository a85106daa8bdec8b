// Stand-in for UMP's internal form host activity (R8-renamed).
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

public class u_2 extends Activity {
}
