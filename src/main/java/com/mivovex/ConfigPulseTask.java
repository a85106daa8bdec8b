package com.mivovex;

import android.app.Activity;

/**
 * Mode 0 posts a refresh and any other mode refreshes styles, both with the same owner, activity
 * and text.
 */
public final class ConfigPulseTask implements Runnable {
    public final ConfigPulseRunnable owner;
    public final String text;
    public final Activity activity;
    public final int mode;
    /**
     * Activity comes before text here.
     */
    public ConfigPulseTask(ConfigPulseRunnable owner, Activity activity, String text, int mode) {
        this.owner = owner;
        this.activity = activity;
        this.text = text;
        this.mode = mode;
    }
    @Override public final void run() {
        switch (this.mode) {
            case 0: ConfigPulseRunnable.postRefresh(this.owner, this.activity, this.text); break;
            default: ConfigPulseRunnable.refreshStyles(this.owner, this.activity, this.text); break;
        }
    }
}
