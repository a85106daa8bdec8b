/*
 * Wraps a report deletion outcome as a Runnable: kind 0 runs the success path of the stored
 * ReportsActivity.DeleteCallback and any other kind its failure path.
 */
package com.mivovex;

public final class ReportsTask implements Runnable {
    public final int kind;
    public final ReportsActivity.DeleteCallback owner;

    public ReportsTask(ReportsActivity.DeleteCallback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ReportsActivity.DeleteCallback.runOkDelete(owner);
                return;
            default:
                ReportsActivity.DeleteCallback.runFailDelete(owner);
                return;
        }
    }
}
