/*
 * Adapts eight listener and callback interfaces to static WorldPvpActivity handlers, with one
 * branch going to WorldVillageUiFixer instead. Only done and selected(int, int) read kind; every
 * other method forwards its arguments with the stored activity whatever kind is. Any kind without
 * its own case falls to the default branch of those two methods.
 */
package com.mivovex;

import com.google.android.gms.internal.ads.er;

import org.json.JSONObject;

public final class WorldPvpCallbackRouter implements InteractiveWorldMapView.VillageListener, PvpWorldManager.Callback, InteractiveWorldMapView.EmptyListener, InteractiveWorldMapView.WorldListener, d3.q_2, RoyalDialog.Action, InteractiveWorldMapView.CenterListener, WorldKingdomMapState.Callback {
    public final int kind;
    public final WorldPvpActivity activity;

    public WorldPvpCallbackRouter(WorldPvpActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void c(er reward) {
        WorldPvpActivity.onRewardedAdEarned(activity, reward);
    }

    @Override
    public void changed(double x, double y) {
        WorldPvpActivity.onMapCoordinatesChanged(activity, x, y);
    }

    /**
     * Kinds 1, 7, 8 and 10 post reports, support, gold scout and find-on-server results; any other
     * kind posts a dispatch result. Each handler takes message before object.
     */
    @Override
    public void done(JSONObject object, boolean success, String message) {
        switch (kind) {
            case 1:
                WorldPvpActivity.postReportsResult(activity, message, object, success);
                return;
            case 7:
                WorldPvpActivity.postSupportResult(activity, message, object, success);
                return;
            case 8:
                WorldPvpActivity.postGoldScoutResult(activity, message, object, success);
                return;
            case 10:
                WorldPvpActivity.postFindOnServerResult(activity, message, object, success);
                return;
            default:
                WorldPvpActivity.postDispatchResult(activity, message, object, success);
                return;
        }
    }

    @Override
    public void loaded(JSONObject object) {
        WorldPvpActivity.postWorldKingdomState(activity, object);
    }

    @Override
    public void open(int index) {
        WorldPvpActivity.openWorldKingdom(activity, index);
    }

    @Override
    public void run() {
        WorldPvpActivity.openReports(activity);
    }

    /**
     * Kind 2 offers expansion at x, y through WorldPvpActivity; any other kind hands the
     * coordinates to WorldVillageUiFixer.
     */
    @Override
    public void selected(int x, int y) {
        switch (kind) {
            case 2:
                WorldPvpActivity.offerExpansionAt(activity, x, y);
                return;
            default:
                WorldVillageUiFixer.onExpansionRequested(activity, x, y);
                return;
        }
    }

    @Override
    public void selected(JSONObject object) {
        WorldPvpActivity.selectVillageFromMap(activity, object);
    }
}
