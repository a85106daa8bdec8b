/*
 * Forwards a checkbox change in PrivateInboxActivity, together with a captured JSON object, to the
 * select handler for mode 0 or the pin handler otherwise.
 */
package com.mivovex;

import android.widget.CompoundButton;

import org.json.JSONObject;

public final class PrivateInboxCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final PrivateInboxActivity activity;
    /**
     * JSON object captured at construction and passed unchanged, with the button and its new
     * checked state, to either handler.
     */
    public final JSONObject object;

    public PrivateInboxCheckedListener(PrivateInboxActivity activity, JSONObject object, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.object = object;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (mode) {
            case 0:
                PrivateInboxActivity.onSelectChecked(activity, object, button, checked);
                return;
            default:
                PrivateInboxActivity.onPinChecked(activity, object, button, checked);
                return;
        }
    }
}
