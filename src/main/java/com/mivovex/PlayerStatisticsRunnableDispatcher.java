/*
 * Deferred PlayerStatisticsActivity work as a Runnable: the selector picks an admin-contact
 * refresh, a resume or create refresh, scrolling to the search field, or showing the search
 * keyboard.
 */
package com.mivovex;

public final class PlayerStatisticsRunnableDispatcher implements Runnable {
    public final int selector;
    public final PlayerStatisticsActivity activity;

    public PlayerStatisticsRunnableDispatcher(PlayerStatisticsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0:
                PlayerStatisticsActivity.refreshAdminContactFrom(activity);
                break;
            case 1:
                PlayerStatisticsActivity.onResumeRefresh(activity);
                break;
            case 2:
                PlayerStatisticsActivity.scrollToSearch(activity);
                break;
            case 3:
                PlayerStatisticsActivity.showSearchKeyboard(activity);
                break;
            // Selector 4 and any unlisted value run the onCreate refresh.
            default:
                PlayerStatisticsActivity.onCreateRefresh(activity);
                break;
        }
    }
}
