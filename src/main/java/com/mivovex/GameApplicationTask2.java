package com.mivovex;

import android.app.Activity;

/**
 * Mode 0 refreshes styles and any other mode posts a refresh, both with the same owner, activity
 * and text.
 */
public final class GameApplicationTask2 implements Runnable {
    public final GameApplication$1 owner;
    public final String text;
    public final Activity activity;
    public final int mode;
    /**
     * Activity comes before text here.
     */
    public GameApplicationTask2(GameApplication$1 owner, Activity activity, String text, int mode) {
        this.owner = owner;
        this.activity = activity;
        this.text = text;
        this.mode = mode;
    }
    @Override public final void run() {
        switch (this.mode) {
            case 0: GameApplication$1.refreshStyles(this.owner, this.activity, this.text); break;
            default: GameApplication$1.postRefresh(this.owner, this.activity, this.text); break;
        }
    }
}
