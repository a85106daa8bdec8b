/*
 * One class serves five callback interfaces for the game assistant screen. Which done overload is
 * called, together with the mode, decides which activity handler gets the JSON result.
 */
package com.mivovex;

import org.json.JSONObject;

public final class GameAssistantCallback2 implements GameExpansionManager.Callback, SeasonManager.Callback, RallyPointManager.Callback, PvpWorldManager.Callback, GameSupportApi.Callback {
    public final int mode;
    public final GameAssistantActivity activity;

    public GameAssistantCallback2(GameAssistantActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Two-argument results: mode 1 loads the season, and any other mode forwards the support
     * state.
     */
    @Override
    public void done(JSONObject json, boolean loading) {
        switch (mode) {
            case 1:
                GameAssistantActivity.onSeasonLoaded(activity, json, loading);
                return;
            default:
                GameAssistantActivity.forwardSupportState(activity, json, loading);
                return;
        }
    }

    /**
     * Three-argument results: source moves to second place for the handler. Mode 0 tries a live
     * answer and 2 forwards the live army. Every other value, mode 1 included, handles a scout
     * report question.
     */
    @Override
    public void done(JSONObject json, boolean loading, String source) {
        switch (mode) {
            case 0:
                GameAssistantActivity.runTryLiveAnswer(activity, source, json, loading);
                return;
            case 2:
                GameAssistantActivity.forwardLiveArmy(activity, source, json, loading);
                return;
            default:
                GameAssistantActivity.handleScoutReportQuestion2(activity, source, json, loading);
                return;
        }
    }
}
