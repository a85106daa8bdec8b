/*
 * Click listener that passes a stored payload and boolean, along with the clicked view, to one of
 * four activity handlers chosen by mode. The payload is a String for modes 0 and 1 and a
 * JSONObject for modes 2 and 3. Each handler casts it back, so mode and payload type must agree.
 */
package com.mivovex;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

public final class FlaggedClickListener implements View.OnClickListener {
    public final Activity activity;
    public final Object payload;
    public final boolean flag;
    public final int mode;
    public FlaggedClickListener(Activity activity, Object payload, boolean flag, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
        this.flag = flag;
    }
    /**
     * Fixes mode 1, the market offer handler, and stores the resource name as the payload.
     */
    public FlaggedClickListener(MarketActivity activity, boolean mine, String resource) {
        this.activity = activity;
        this.flag = mine;
        this.payload = resource;
        this.mode = 1;
    }
    /**
     * Fixes mode 3, which onClick handles in its default branch. Mode 2 can only be reached
     * through the general constructor.
     */
    public FlaggedClickListener(Activity activity, JSONObject troop, boolean recallAll) {
        this.activity = activity;
        this.flag = recallAll;
        this.payload = troop;
        this.mode = 3;
    }
    @Override public final void onClick(View v) {
        switch (this.mode) {
            case 0: AdminServersActivity.onToggleStatusClick((AdminServersActivity) this.activity, (String) this.payload, this.flag, v); break;
            case 1: MarketActivity.onOfferClick((MarketActivity) this.activity, this.flag, (String) this.payload, v); break;
            case 2: RallyPointActivity.onRecallRequested((RallyPointActivity) this.activity, (JSONObject) this.payload, this.flag, v); break;
            // The handler takes the flag first and the activity second, unlike the other cases.
            // Any mode above 2 or below 0 also ends up here.
            default: { JSONObject route = (JSONObject) this.payload; WorldVillageUiFixer.onSelectAction(this.flag, this.activity, route, v); break; }
        }
    }
}
