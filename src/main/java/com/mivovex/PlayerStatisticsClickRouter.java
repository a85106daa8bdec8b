/*
 * Sends statistics screen clicks to one of eight static PlayerStatisticsActivity handlers, chosen
 * by kind, passing the activity and view.
 */
package com.mivovex;

// Routes statistics screen clicks to PlayerStatisticsActivity, chosen by kind.
public final class PlayerStatisticsClickRouter implements android.view.View.OnClickListener {
    /**
     * Values 0 to 6 have cases, and any other value opens the admin dock.
     */
    public final int kind;
    public final PlayerStatisticsActivity activity;

    public PlayerStatisticsClickRouter(PlayerStatisticsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0: PlayerStatisticsActivity.onSaveNameClicked(activity, v); break;
            case 1: PlayerStatisticsActivity.onWhatsAppClicked(activity, v); break;
            case 2: PlayerStatisticsActivity.onAdminPanelCloseClicked(activity, v); break;
            case 3: PlayerStatisticsActivity.onFindClicked(activity, v); break;
            case 4: PlayerStatisticsActivity.onPrevPageClicked(activity, v); break;
            case 5: PlayerStatisticsActivity.onNextPageClicked(activity, v); break;
            case 6: PlayerStatisticsActivity.onSearchToggleClicked(activity, v); break;
            default: PlayerStatisticsActivity.onAdminDockClicked(activity, v); break;
        }
    }
}
