/*
 * Carries coordinates, a JSON result, a text and a flag back to the world map screen. Kinds 0 and
 * 1 apply a found-village or expansion-offer result on a WorldPvpActivity, and kind 2 shows an
 * expansion result through WorldVillageUiFixer on any activity.
 */
package com.mivovex;

import android.app.Activity;

import org.json.JSONObject;

public final class WorldPvpRefreshRunnable implements Runnable {
    public final int kind;
    public final boolean flag;
    public final JSONObject json;
    public final Activity activity;
    public final String text;
    public final int x;
    public final int y;

    /**
     * Used for kinds 0 and 1. The activity parameter is typed WorldPvpActivity here so that the
     * casts in run() hold.
     */
    public WorldPvpRefreshRunnable(WorldPvpActivity activity, boolean flag, JSONObject json, String text, int x, int y, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.flag = flag;
        this.json = json;
        this.text = text;
        this.x = x;
        this.y = y;
    }

    /**
     * Always produces kind 2, which accepts a plain Activity because the default branch does not
     * cast it.
     */
    public WorldPvpRefreshRunnable(Activity activity, int x, int y, JSONObject json, boolean flag, String text) {
        this.kind = 2;
        this.flag = flag;
        this.json = json;
        this.activity = activity;
        this.text = text;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Every branch passes x before y.
            case 0: WorldPvpActivity.applyFoundVillageResult(x, y, (WorldPvpActivity) activity, text, json, flag); break;
            case 1: WorldPvpActivity.applyOfferExpansionResult(x, y, (WorldPvpActivity) activity, text, json, flag); break;
            default: WorldVillageUiFixer.showExpansionResult(activity, x, y, json, flag, text); break;
        }
    }
}
