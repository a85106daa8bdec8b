/*
 * Wraps the outcome of a battle report directory lookup so that its success or failure callback
 * runs later.
 */
package com.mivovex;

public final class BattleReportTask implements Runnable {
    public final int mode;
    public final Runnable task;

    public BattleReportTask(int mode, Runnable task) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run() {
        // The inner task is handed over, not run here; mode 0 takes the success path and any other
        // mode the failure path.
        switch (mode) {
            case 0:
                BattleReportUi.DirectoryLookupCallback.runOkCallback(task);
                return;
            default:
                BattleReportUi.DirectoryLookupCallback.runFailCallback(task);
                return;
        }
    }
}
