/*
 * Posts work for WorldKingdomFarmActivity as a Runnable: kind 0 fits the farm stage and any other
 * kind reloads, both through static methods taking the stored activity.
 */
package com.mivovex;

public final class WorldKingdomFarmTask implements Runnable {
    public final int kind;
    public final WorldKingdomFarmActivity activity;

    public WorldKingdomFarmTask(WorldKingdomFarmActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                WorldKingdomFarmActivity.fitFarmStage(activity);
                return;
            default:
                WorldKingdomFarmActivity.reload(activity);
                return;
        }
    }
}
