package com.mivovex;

/**
 * Deferred task carrying one string. Selector 0 runs showNameRejected, and any other value runs
 * showNameAccepted.
 */
public final class PlayerStatisticsNameRunnableDispatcher implements Runnable {
    public final int selector;
    public final PlayerStatisticsActivity$4 owner;
    public final String text;

    public PlayerStatisticsNameRunnableDispatcher(PlayerStatisticsActivity$4 owner, String text, int selector) {
        this.selector = selector;
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0:
                PlayerStatisticsActivity$4.showNameRejected(owner, text);
                break;
            default:
                PlayerStatisticsActivity$4.showNameAccepted(owner, text);
                break;
        }
    }
}
