/*
 * Forwards a click to one of three SoundSettingsActivity handlers by mode, with the stored
 * activity and the clicked view: mute, server or back.
 */
package com.mivovex;

import android.view.View;

public final class SoundClickListener implements View.OnClickListener {
    public final int mode;

    public final SoundSettingsActivity activity;

    public SoundClickListener(SoundSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
        case 0:
            SoundSettingsActivity.onMuteClick(activity, view);
            break;
        case 1:
            SoundSettingsActivity.onServerClick(activity, view);
            break;
        // Mode 2 and every value outside 0 and 1 go back.
        default:
            SoundSettingsActivity.onBackClick(activity, view);
            break;
        }
    }
}
