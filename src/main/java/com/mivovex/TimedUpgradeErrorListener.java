/*
 * Forwards a TimedUpgradePopup error message, together with the stored button and activity, to
 * enableAndShowError for kind 0 or enableAndShowToast for any other kind.
 */
package com.mivovex;

import android.app.Activity;
import android.widget.Button;

public final class TimedUpgradeErrorListener implements TimedUpgradePopup.ErrorListener {
    public final int kind;
    public final Button button;
    public final Activity activity;

    public TimedUpgradeErrorListener(Button button, Activity activity, int kind) {
        this.kind = kind;
        this.button = button;
        this.activity = activity;
    }

    @Override
    public final void error(String message) {
        switch (kind) {
            case 0:
                TimedUpgradePopup.enableAndShowError(button, activity, message);
                return;
            default:
                TimedUpgradePopup.enableAndShowToast(button, activity, message);
                return;
        }
    }
}
