/*
 * Runnable that carries one result step for either the assistant or the rally point screen, fixed
 * by which constructor built it. The shared fields take different meanings per constructor, and
 * run() passes them on in each handler's own argument order.
 */
package com.mivovex;

import android.app.Activity;

import org.json.JSONObject;

public final class GameAssistantTask implements Runnable {
    public final Activity activity;
    public final boolean firstFlag;
    public final JSONObject data;
    public final String name;
    public final boolean secondFlag;
    public final int mode;
    /**
     * Fixes mode 0 and maps fallback to firstFlag, fromError to secondFlag, the route to data and
     * the name to name.
     */
    public GameAssistantTask(GameAssistantActivity activity, String name, JSONObject route, boolean fallback, boolean fromError) {
        this.activity = activity;
        this.firstFlag = fallback;
        this.data = route;
        this.name = name;
        this.secondFlag = fromError;
        this.mode = 0;
    }
    /**
     * Fixes mode 1 and maps viaServer to firstFlag, localRecall to secondFlag, the row to data and
     * the id to name.
     */
    public GameAssistantTask(RallyPointActivity activity, boolean viaServer, boolean localRecall, JSONObject row, String id) {
        this.activity = activity;
        this.firstFlag = viaServer;
        this.secondFlag = localRecall;
        this.data = row;
        this.name = id;
        this.mode = 1;
    }
    @Override public final void run() {
        switch (this.mode) {
            // The handler receives name before data, the reverse of the constructor's order.
            case 0: GameAssistantActivity.addBotFromObject((GameAssistantActivity) this.activity, this.name, this.data, this.firstFlag, this.secondFlag); break;
            default: RallyPointActivity.onRecallFinished((RallyPointActivity) this.activity, this.firstFlag, this.secondFlag, this.data, this.name); break;
        }
    }
}
