/*
 * Forwards a checked change to one of three activities' static handlers with the stored value, the
 * button and its new state. Kind picks the activity, and the activity field is cast to that type
 * at each call.
 */
package com.mivovex;

import android.app.Activity;

import java.io.Serializable;

// Routes checked changes to the owning activity with a key or key list, chosen by kind.
public final class CheckedChangeRouter implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Activity activity;
    /**
     * A String for kinds 0 and 2 and a String[] for kind 1. Serializable is a common type for
     * both, and the cast in each case restores the type.
     */
    public final Serializable value;

    public CheckedChangeRouter(Activity activity, Serializable value, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void onCheckedChanged(android.widget.CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 0: GameSoundSettingsActivity.forwardSetEnabled((GameSoundSettingsActivity) activity, (String) value, button, isChecked); break;
            case 1: NotificationSettingsActivity.onSettingToggled((NotificationSettingsActivity) activity, (String[]) value, button, isChecked); break;
            default: ReportsActivity.runSelectionChanged((ReportsActivity) activity, (String) value, button, isChecked); break;
        }
    }
}
