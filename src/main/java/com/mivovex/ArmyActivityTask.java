/*
 * Runnable that calls ArmyActivity's static reload for mode 0 and its refresh for every other
 * mode. Either step can then be handed around as a task.
 */
package com.mivovex;

public final class ArmyActivityTask implements Runnable {
    public final ArmyActivity activity;
    public final int mode;
    public ArmyActivityTask(ArmyActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }
    @Override public final void run() {
        switch (this.mode) {
            case 0: ArmyActivity.reload(this.activity); break;
            default: ArmyActivity.refresh(this.activity); break;
        }
    }
}
