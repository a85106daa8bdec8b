package com.mivovex;

import android.view.View;

/**
 * Shared click listener for the PvP screen. The activity is captured once, and the buttons are
 * told apart only by their mode.
 */
public final class WorldPvpClickListener implements View.OnClickListener {
    public final int mode;
    public final WorldPvpActivity activity;

    public WorldPvpClickListener(WorldPvpActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 to 11: zoom in, zoom out, the card-dismiss layer, the card title (profile), attack, scout,
        // support, resource support, alliance target, close, search go and scout pay; any other value
        // watches the scout ad. A new button needs its own case before the default, or it will run that handler.
        switch (mode) {
            case 0:
                WorldPvpActivity.onBossPricingClick(activity, view);
                return;
            case 1:
                WorldPvpActivity.onTotalPowerClick(activity, view);
                return;
            case 2:
                WorldPvpActivity.onTopDamageClick(activity, view);
                return;
            case 3:
                WorldPvpActivity.onLatestPowerReportClick(activity, view);
                return;
            case 4:
                WorldPvpActivity.onTotalSessionDamageClick(activity, view);
                return;
            case 5:
                WorldPvpActivity.onMightyClick(activity, view);
                return;
            case 6:
                WorldPvpActivity.onMightyDetailsClick(activity, view);
                return;
            case 7:
                WorldPvpActivity.onLeadDamageReportClick(activity, view);
                return;
            case 8:
                WorldPvpActivity.onLeadDamageRefreshClick(activity, view);
                return;
            case 9:
                WorldPvpActivity.onSettingsRowClick(activity, view);
                return;
            case 10:
                WorldPvpActivity.onAllianceSummaryClick(activity, view);
                return;
            case 11:
                WorldPvpActivity.onLeadDamageShareClick(activity, view);
                return;
            default:
                WorldPvpActivity.onLeadDamageCloseClick(activity, view);
                return;
        }
    }
}
