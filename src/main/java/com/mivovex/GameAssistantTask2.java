/*
 * Defers a JSON answer and a flag to one of three game assistant handlers.
 */
package com.mivovex;

import org.json.JSONObject;

public final class GameAssistantTask2 implements Runnable {
    public final int mode;
    public final GameAssistantActivity activity;
    public final boolean flag;
    public final JSONObject json;

    public GameAssistantTask2(GameAssistantActivity activity, boolean flag, JSONObject json, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.flag = flag;
        this.json = json;
    }

    @Override
    public final void run() {
        // The handlers take json before flag, the reverse of constructor order. Mode 0 shows the
        // season answer and 1 dispatches a live answer; any other value runs the support refresh.
        switch (mode) {
            case 0:
                GameAssistantActivity.showSeasonAnswer(activity, json, flag);
                return;
            case 1:
                GameAssistantActivity.dispatchLiveAnswer(activity, json, flag);
                return;
            default:
                GameAssistantActivity.runRefreshSupportCallback(activity, json, flag);
                return;
        }
    }
}
