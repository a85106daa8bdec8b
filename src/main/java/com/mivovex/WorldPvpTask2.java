/*
 * Defers one of two UI updates on a WorldPvpActivity$9 instance, chosen by mode.
 */
package com.mivovex;

public final class WorldPvpTask2 implements Runnable {
    public final int mode;
    public final WorldPvpActivity$9 target;

    public WorldPvpTask2(WorldPvpActivity$9 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        // Mode 0 calls updateUi and any other value refreshUi; both are static and take the target
        // as their argument.
        switch (mode) {
            case 0:
                WorldPvpActivity$9.updateUi(target);
                return;
            default:
                WorldPvpActivity$9.refreshUi(target);
                return;
        }
    }
}
