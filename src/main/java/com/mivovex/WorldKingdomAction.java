/*
 * Runs a confirmed RoyalDialog choice on WorldKingdomActivity, passing the stored text: mode 0
 * confirms an action, mode 1 a kingdom upgrade, and any other mode a recall.
 */
package com.mivovex;

public final class WorldKingdomAction implements RoyalDialog.Action {
    public final int mode;

    public final WorldKingdomActivity activity;

    /**
     * Passed unchanged as the second argument to whichever handler runs.
     */
    public final String text;

    public WorldKingdomAction(WorldKingdomActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            WorldKingdomActivity.onConfirmAction(activity, text);
            break;
        case 1:
            WorldKingdomActivity.onKingdomUpgradeConfirmed(activity, text);
            break;
        default:
            WorldKingdomActivity.onRecallConfirmed(activity, text);
            break;
        }
    }
}
