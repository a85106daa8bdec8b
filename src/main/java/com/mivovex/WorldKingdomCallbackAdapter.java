/*
 * Holds only the activity reference; each interface method forwards its arguments unchanged to a
 * static handler and returns nothing.
 */
package com.mivovex;

import org.json.JSONObject;

/**
 * Forwards building clicks, season results and dialog actions to the static handlers of
 * {@link WorldKingdomActivity}.
 */
public final class WorldKingdomCallbackAdapter implements WorldKingdomCityScene.BuildingClick, SeasonManager.Callback, RoyalDialog.Action {
    public final WorldKingdomActivity activity;

    public WorldKingdomCallbackAdapter(WorldKingdomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(JSONObject obj, boolean ok) {
        WorldKingdomActivity.onSeasonStatusPosted(activity, obj, ok);
    }

    @Override
    public void open(int id) {
        WorldKingdomActivity.openCityBuildingAt(activity, id);
    }

    /**
     * As a RoyalDialog.Action, running it starts a build on the activity.
     */
    @Override
    public void run() {
        WorldKingdomActivity.startBuild(activity);
    }
}
