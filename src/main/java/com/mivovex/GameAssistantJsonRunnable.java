/*
 * Bundles a text, a JSON object and a flag for the game assistant activity so they can later be
 * handed to one of three static handlers selected by kind.
 */
package com.mivovex;

import org.json.JSONObject;

public final class GameAssistantJsonRunnable implements Runnable {
    public final int kind;
    public final GameAssistantActivity activity;
    public final boolean flag;
    public final JSONObject json;
    public final String text;

    public GameAssistantJsonRunnable(GameAssistantActivity activity, boolean flag, JSONObject json, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.flag = flag;
        this.json = json;
        this.text = text;
    }

    @Override
    public final void run() {
        // Every branch passes the values in the order text, JSON, flag, although the constructor
        // takes them as flag, JSON, text.
        switch (kind) {
            case 0: GameAssistantActivity.runLoadLiveArmyCallback(activity, text, json, flag); break;
            case 1: GameAssistantActivity.forwardAskResult(activity, text, json, flag); break;
            // Kind 2 and any other value go to the scout report handler.
            default: GameAssistantActivity.forwardScoutReport(activity, text, json, flag); break;
        }
    }
}
