/*
 * Defers delivery of a text result to a stats callback: mode 0 goes to the failure handler and any
 * other mode to the success handler.
 */
package com.mivovex;

public final class AdminStatsTask implements Runnable {
    public final int mode;
    public final AdminStatsActivity.StatsCallback owner;
    public final String text;

    public AdminStatsTask(AdminStatsActivity.StatsCallback owner, String text, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        // The owner and text are passed straight through to static handlers, so whatever was
        // captured at construction, null included, is what the handler sees.
        switch (mode) {
            case 0:
                AdminStatsActivity.StatsCallback.handleFail(owner, text);
                return;
            default:
                AdminStatsActivity.StatsCallback.handleOk(owner, text);
                return;
        }
    }
}
