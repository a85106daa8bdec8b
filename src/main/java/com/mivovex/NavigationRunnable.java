/*
 * Carries an activity, a flag, an untyped payload and a serializable extra to one of three result
 * handlers. The kind decides how payload and extra are cast: kinds 0 and 1 take a JSON payload
 * with a String or Class extra, and any other kind takes two strings.
 */
package com.mivovex;

import android.app.Activity;

import java.io.Serializable;

import org.json.JSONObject;

public final class NavigationRunnable implements Runnable {
    public final int kind;
    public final Activity activity;
    public final boolean flag;
    public final Object payload;
    public final Serializable extra;

    /**
     * Used for kinds 0 and 1. The extra must be a String for kind 0 and a Class for kind 1 to
     * match the casts in run().
     */
    public NavigationRunnable(Activity activity, boolean flag, JSONObject payload, Serializable extra, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.flag = flag;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Always produces kind 2. It stores the username in extra and the password in payload, so the
     * default branch can cast both to String.
     */
    public NavigationRunnable(boolean flag, Activity activity, String username, String password) {
        this.kind = 2;
        this.flag = flag;
        this.activity = activity;
        this.extra = username;
        this.payload = password;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: AttackOrderActivity.handleOrderResult((AttackOrderActivity) activity, (String) extra, (JSONObject) payload, flag); break;
            case 1: MainActivity.handleRouteResult((MainActivity) activity, (Class) extra, (JSONObject) payload, flag); break;
            default: WorldVillageUiFixer.onFoundResult(flag, activity, (String) extra, (String) payload); break;
        }
    }
}
