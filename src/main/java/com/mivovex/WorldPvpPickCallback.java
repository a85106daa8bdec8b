/*
 * Captures four long IDs for a world PvP action and serves as two callbacks. Picking troops
 * confirms an attack with those troops, and running it as a dialog action dispatches a support
 * confirmation; both pass the IDs in the same order.
 */
package com.mivovex;

import org.json.JSONArray;

public final class WorldPvpPickCallback implements RoyalDialog.Action, SiegeTargetPicker.Callback {
    public final WorldPvpActivity activity;
    public final long idOne;
    public final long idTwo;
    public final long idThree;
    public final long idFour;

    /**
     * The IDs are passed through by position, so swapping arguments here changes which ID each
     * handler receives.
     */
    public WorldPvpPickCallback(WorldPvpActivity activity, long idOne, long idTwo, long idThree, long idFour) {
        this.activity = activity;
        this.idOne = idOne;
        this.idTwo = idTwo;
        this.idThree = idThree;
        this.idFour = idFour;
    }

    @Override
    public void picked(JSONArray troops) {
        long idThree = this.idThree;
        long idFour = this.idFour;
        WorldPvpActivity.confirmAttackWithTroops(activity, idOne, idTwo, idThree, idFour, troops);
    }

    @Override
    public void run() {
        long idThree = this.idThree;
        long idFour = this.idFour;
        WorldPvpActivity.dispatchSupportConfirmed(activity, idOne, idTwo, idThree, idFour);
    }
}
