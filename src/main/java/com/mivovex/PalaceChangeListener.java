/*
 * Receives integer change notifications from the timed upgrade popup and passes the value to the
 * palace activity. Kind 0 calls retryLoad and any other kind calls reloadOnUpgrade.
 */
package com.mivovex;

public final class PalaceChangeListener implements TimedUpgradePopup.Listener {
    public final int kind;
    public final PalaceActivity activity;

    public PalaceChangeListener(PalaceActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(int value) {
        switch (kind) {
            case 0: PalaceActivity.retryLoad(activity, value); break;
            default: PalaceActivity.reloadOnUpgrade(activity, value); break;
        }
    }
}
