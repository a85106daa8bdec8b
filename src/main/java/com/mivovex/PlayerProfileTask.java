/*
 * Defers one of four player profile actions, chosen by mode: compose message, attack troops,
 * support troops or open resources.
 */
package com.mivovex;

public final class PlayerProfileTask implements Runnable {
    public final int mode;
    public final PlayerProfileActivity activity;

    public PlayerProfileTask(PlayerProfileActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Modes 0 to 2 map one to one; any value outside that range opens resources.
        switch (mode) {
            case 0:
                PlayerProfileActivity.forwardComposeMessage(activity);
                return;
            case 1:
                PlayerProfileActivity.forwardAttackTroops(activity);
                return;
            case 2:
                PlayerProfileActivity.forwardSupportTroops(activity);
                return;
            default:
                PlayerProfileActivity.forwardOpenResources(activity);
                return;
        }
    }
}
