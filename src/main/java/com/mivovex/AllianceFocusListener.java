/*
 * Forwards focus changes of alliance input fields to one of two activity handlers, chosen by mode.
 */
package com.mivovex;

import android.view.View;

public final class AllianceFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final AllianceActivity activity;

    public AllianceFocusListener(AllianceActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View field, boolean hasFocus) {
        // Mode 0 goes to the typing handler and any other value to the editor handler; both
        // receive the field and whether it gained or lost focus.
        switch (mode) {
            case 0:
                AllianceActivity.onTypingFocusChanged(activity, field, hasFocus);
                return;
            default:
                AllianceActivity.onEditorFocusChanged(activity, field, hasFocus);
                return;
        }
    }
}
