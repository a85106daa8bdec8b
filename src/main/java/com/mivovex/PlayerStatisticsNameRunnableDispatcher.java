/*
 * Deferred result of a name change: selector 0 shows the rejection and any other value shows
 * acceptance, each through PlayerStatisticsNameChangeCallback with the captured text.
 */
package com.mivovex;

public final class PlayerStatisticsNameRunnableDispatcher implements Runnable {
    public final int selector;
    public final PlayerStatisticsNameChangeCallback owner;
    /**
     * Text passed to the rejection or acceptance handler.
     */
    public final String text;

    public PlayerStatisticsNameRunnableDispatcher(PlayerStatisticsNameChangeCallback owner, String text, int selector) {
        this.selector = selector;
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0:
                PlayerStatisticsNameChangeCallback.showNameRejected(owner, text);
                break;
            default:
                PlayerStatisticsNameChangeCallback.showNameAccepted(owner, text);
                break;
        }
    }
}
