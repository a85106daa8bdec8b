/*
 * Defers the handling of a loaded JSON status to either the season end gate or the threat alert
 * bar.
 */
package com.mivovex;

import android.app.Activity;

import org.json.JSONObject;

public final class DeferredActivityTask implements Runnable {
    public final int mode;
    public final Activity activity;
    public final boolean flag;
    public final JSONObject json;

    /**
     * Argument order alone picks the mode: flag first gives mode 0, which run sends to the season
     * end gate.
     */
    public DeferredActivityTask(boolean flag, JSONObject json, Activity activity) {
        this.mode = 0;
        this.flag = flag;
        this.json = json;
        this.activity = activity;
    }

    /**
     * Activity first gives mode 1, which run sends to the threat alert bar; both handlers take
     * json before flag.
     */
    public DeferredActivityTask(Activity activity, boolean flag, JSONObject json) {
        this.mode = 1;
        this.activity = activity;
        this.flag = flag;
        this.json = json;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                SeasonEndGate.handleStatusResult(activity, json, flag);
                return;
            default:
                ThreatAlertBar.applyLoadResult(activity, json, flag);
                return;
        }
    }
}
