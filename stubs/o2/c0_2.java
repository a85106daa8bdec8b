// Stands for the Play Billing library's purchase-update broadcast receiver (R8-renamed); only its type is used, by PlatformApis.
package o2;

import android.content.BroadcastReceiver;

public abstract class c0_2 extends BroadcastReceiver {
}
