/*
 * Wraps one static step of AccountSettingsActivity as a Runnable, with the mode fixed at
 * construction choosing the step to run against the captured activity. Each case returns at once,
 * so a single run() call performs exactly one step.
 */
package com.mivovex;

public final class AccountSettingsRunnable implements Runnable {
    public final int mode;
    public final AccountSettingsActivity activity;

    public AccountSettingsRunnable(AccountSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Modes 0 to 8 each name their own step, and mode 3 finishes the activity directly instead
        // of calling a static helper. Mode 9 and any other value, negatives included, run
        // finishSetup.
        switch (mode) {
            case 0:
                AccountSettingsActivity.showLoadedProfile(activity);
                return;
            case 1:
                AccountSettingsActivity.showLoadError(activity);
                return;
            case 2:
                AccountSettingsActivity.completeSignOut(activity);
                return;
            case 3:
                activity.finish();
                return;
            case 4:
                AccountSettingsActivity.refreshAfterLoad(activity);
                return;
            case 5:
                AccountSettingsActivity.startLoading(activity);
                return;
            case 6:
                AccountSettingsActivity.applyBlackBackground(activity);
                return;
            case 7:
                AccountSettingsActivity.closeAfterSave(activity);
                return;
            case 8:
                AccountSettingsActivity.showEmptyState(activity);
                return;
            default:
                AccountSettingsActivity.finishSetup(activity);
                return;
        }
    }
}
