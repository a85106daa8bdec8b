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
        final GameAssistantActivity activity = this.this$0;
        final String question = this.val$q;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String snapshotAnswer = GameAssistantActivity.getSnapshotAnswer(activity, question, json);
                GameAssistantActivity.setLastAnswer(activity, snapshotAnswer);
                GameAssistantActivity.addBotText(activity, snapshotAnswer);
            }
        });
    }

    @Override
    public void fail(final String error) {
        // On failure only the chat gets a message, with the error passed through
        // RoyalDialog.friendlyProblem. The last answer is left as it was.
        this.this$0.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameAssistantActivity.addBotText(this$0, "مش قادر أوصل لحالة القرية دلوقتي. " + RoyalDialog.friendlyProblem(error));
            }
        });
    }
}
