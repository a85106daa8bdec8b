/*
 * Checked-change listener shared by two screens: selector 0 forwards to
 * AdminCommunicationsActivity.onAllOpenChanged and any other value to
 * GameSoundSettingsActivity.forwardSetMaster, passing the button and its new state.
 */
package com.mivovex;

import android.app.Activity;
import android.widget.CompoundButton;

public final class CompoundButtonCheckDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int selector;
    /**
     * Stored as a plain Activity; it must be the activity type that matches the selector, or the
     * cast in onCheckedChanged throws.
     */
    public final Activity activity;

    public CompoundButtonCheckDispatcher(Activity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton cb, boolean checked) {
        switch (selector) {
            case 0:
                AdminCommunicationsActivity.onAllOpenChanged((AdminCommunicationsActivity) activity, cb, checked);
                break;
            default:
                GameSoundSettingsActivity.forwardSetMaster((GameSoundSettingsActivity) activity, cb, checked);
                break;
        }
    }
}
