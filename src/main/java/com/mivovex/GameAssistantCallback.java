/*
 * Result callback that serves two interfaces: the assistant's bot-creation result and the rally
 * point's recall result. It has no mode field. The overload the caller invokes decides the branch.
 * So each instance must be built with the constructor whose activity matches the interface it is
 * registered for, or the cast inside done throws.
 */
package com.mivovex;

import android.app.Activity;

import org.json.JSONObject;

public final class GameAssistantCallback implements GameSupportApi.Callback,
        RallyPointManager.Callback {
    public final Activity activity;
    // A String message for the assistant callback, a JSONObject row for the rally point callback.
    public final Object payload;
    /**
     * The assistant constructor stores a fallback marker here, and the rally point constructor
     * stores whether the request is a recall.
     */
    public final boolean flag;
    public GameAssistantCallback(GameAssistantActivity activity, String message, boolean fallback) {
        this.activity = activity;
        this.payload = message;
        this.flag = fallback;
    }
    public GameAssistantCallback(RallyPointActivity activity, boolean recall, JSONObject row) {
        this.activity = activity;
        this.flag = recall;
        this.payload = row;
    }
    @Override
    public void done(JSONObject r, boolean ok) {
        // Expects an instance from the first constructor, since it casts to GameAssistantActivity
        // and String.
        GameAssistantActivity.addBotOnUiThread((GameAssistantActivity) activity, (String) payload, r, flag, ok);
    }

    @Override
    public void done(JSONObject r, boolean ok, String err) {
        // Expects an instance from the second constructor, since it casts to RallyPointActivity
        // and JSONObject.
        RallyPointActivity.postRecallResult((RallyPointActivity) activity,
                flag, (JSONObject) payload, r, ok, err);
    }
}
