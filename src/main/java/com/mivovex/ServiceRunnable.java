/*
 * Runs one of three static, argument-free actions chosen by kind. Kind 2 and any unlisted value
 * call PushNotifications.clearPermissionInFlight.
 */
package com.mivovex;

public final class ServiceRunnable implements Runnable {
    public final int kind;

    public ServiceRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: TimedUpgradePopup.SnapshotCallback.onSnapshotFailed(); break;
            case 1: MolookLiveSync.noOp(); break;
            default: PushNotifications.clearPermissionInFlight(); break;
        }
    }
}
