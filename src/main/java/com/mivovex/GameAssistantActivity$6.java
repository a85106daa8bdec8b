package com.mivovex;

import org.json.JSONObject;

/**
 * Snapshot callback. The answer comes from getSnapshotAnswer using the question and the JSON.
 */
class GameAssistantActivity$6 implements SupabaseGameApi.Callback {
    final GameAssistantActivity this$0;
    final String val$q;

    public GameAssistantActivity$6(GameAssistantActivity activity, String question) {
        this.this$0 = activity;
        this.val$q = question;
    }

    @Override
    public void ok(final JSONObject json) {
        this.this$0.runOnUiThread(new ActionRunnable2(15, this, this.val$q, json));
    }

    @Override
    public void fail(final String error) {
        // On failure only the chat gets a message, with the error passed through
        // RoyalDialog.friendlyProblem. The last answer is left as it was.
        this.this$0.runOnUiThread(new ActionRunnable(this, 0, error));
    }

    public static void invokeOk(GameAssistantActivity$6 callback, String question, JSONObject json) {
        GameAssistantActivity activity = callback.this$0;
        String snapshotAnswer = GameAssistantActivity.getSnapshotAnswer(activity, question, json);
        GameAssistantActivity.setLastAnswer(activity, snapshotAnswer);
        GameAssistantActivity.addBotText(activity, snapshotAnswer);
    }

    public static void invokeFail(GameAssistantActivity$6 callback, String error) {
        GameAssistantActivity.addBotText(callback.this$0, "مش قادر أوصل لحالة القرية دلوقتي. " + RoyalDialog.friendlyProblem(error));
    }
}
