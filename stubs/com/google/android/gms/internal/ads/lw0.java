// Stands for an AdMob-internal broadcast receiver (R8-renamed); only its type is used, by PlatformApis.
package com.google.android.gms.internal.ads;

import android.content.BroadcastReceiver;

public abstract class lw0 extends BroadcastReceiver {
}
