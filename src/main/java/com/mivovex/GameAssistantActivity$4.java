package com.mivovex;

import org.json.JSONObject;

/**
 * Callback for a live market question. The answer is built by getLiveMarketAnswer from the
 * question and the JSON.
 */
class GameAssistantActivity$4 implements SupabaseGameApi.Callback {
    final GameAssistantActivity this$0;
    final String val$q;

    public GameAssistantActivity$4(GameAssistantActivity activity, String question) {
        this.this$0 = activity;
        this.val$q = question;
    }

    @Override
    public void ok(final JSONObject json) {
        final GameAssistantActivity activity = this.this$0;
        final String question = this.val$q;
        // Posted to the UI thread because it clears the status and appends chat text.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameAssistantActivity.getStatus(activity).setText("");
                String liveMarketAnswer = GameAssistantActivity.getLiveMarketAnswer(activity, question, json);
                GameAssistantActivity.setLastAnswer(activity, liveMarketAnswer);
                GameAssistantActivity.addBotText(activity, liveMarketAnswer);
            }
        });
    }

    @Override
    public void fail(String error) {
        this.this$0.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameAssistantActivity.getStatus(this$0).setText("");
                // Prices are not guessed on failure. A fixed message is shown and stored as the
                // last answer.
                String message = "تعذر تحميل أسعار السوق الحالية. الأسعار Server-driven، لذلك مش هقولك سعر قديم.";
                GameAssistantActivity.setLastAnswer(this$0, message);
                GameAssistantActivity.addBotText(this$0, message);
            }
        });
    }
}
