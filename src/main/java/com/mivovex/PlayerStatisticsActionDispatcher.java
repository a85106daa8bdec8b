/*
 * RoyalDialog.Action that, when run, submits the captured text as a name for selector 0, or sends
 * it as an alliance join for any other selector, through PlayerStatisticsActivity.
 */
package com.mivovex;

public final class PlayerStatisticsActionDispatcher implements RoyalDialog.Action {
    public final int selector;
    public final PlayerStatisticsActivity activity;
    /**
     * Text captured when the action was built.
     */
    public final String text;

    public PlayerStatisticsActionDispatcher(PlayerStatisticsActivity activity, String text, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0:
                PlayerStatisticsActivity.submitName(activity, text);
                break;
            default:
                PlayerStatisticsActivity.sendAllianceJoin(activity, text);
                break;
        }
    }
}
