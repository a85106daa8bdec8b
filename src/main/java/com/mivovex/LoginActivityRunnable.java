/*
 * Runs one LoginActivity setup step, chosen by mode, against the captured activity.
 */
package com.mivovex;

public final class LoginActivityRunnable implements Runnable {
    public final int mode;
    public final LoginActivity activity;

    public LoginActivityRunnable(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Mode 0 calls GameApplication rather than LoginActivity to apply the remote UI. Mode 3
        // and every other value request focus on the username field.
        switch (mode) {
            case 0:
                GameApplication.applyLoginRemoteUi(activity);
                return;
            case 1:
                LoginActivity.onSurfaceReady(activity);
                return;
            case 2:
                LoginActivity.applyRemoteBackgrounds(activity);
                return;
            default:
                LoginActivity.requestUsernameFocus(activity);
                return;
        }
    }
}
