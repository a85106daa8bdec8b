/*
 * Dismiss listener that passes the dismissed dialog to
 * MandatoryBroadcastManager.onBroadcastDismissed and keeps no state of its own.
 */
package com.mivovex;

import android.content.DialogInterface;

public final class MandatoryBroadcastDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
        MandatoryBroadcastManager.onBroadcastDismissed(dialog);
    }
}
