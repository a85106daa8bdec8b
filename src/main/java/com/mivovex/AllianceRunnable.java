/*
 * Runs one of two AllianceActivity actions when posted as a Runnable: mode 0 scrolls to the
 * bottom, and any other mode reloads.
 */
package com.mivovex;

public final class AllianceRunnable implements Runnable {
    public final int mode;

    public final AllianceActivity activity;

    public AllianceRunnable(AllianceActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            AllianceActivity.scrollToBottom(activity);
            break;
        // Non-zero modes, negatives included, all reload.
        default:
            AllianceActivity.reload(activity);
            break;
        }
    }
}
