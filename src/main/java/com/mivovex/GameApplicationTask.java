/*
 * Carries an application, an activity and a text so a style update can run later as a Runnable.
 * Kind 0 calls GameApplication.postStyleRefresh and any other kind calls refreshStyles.
 */
package com.mivovex;

import android.app.Activity;

public final class GameApplicationTask implements Runnable {
    public final int kind;
    public final GameApplication application;
    public final Activity activity;
    public final String text;

    public GameApplicationTask(GameApplication application, Activity activity, String text, int kind) {
        this.kind = kind;
        this.application = application;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        // Both branches pass the same three stored values unchanged; only the target method
        // differs.
        switch (kind) {
            case 0:
                {
                    Activity activity = this.activity;
                    String text = this.text;
                    GameApplication.postStyleRefresh(application, activity, text);
                    return;
                }
            default:
                {
                    Activity activity = this.activity;
                    String text = this.text;
                    GameApplication.refreshStyles(application, activity, text);
                    return;
                }
        }
    }
}
