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
        this.this$0.runOnUiThread(new ActionRunnable2(14, this, this.val$q, json));
    }

    @Override
    public void fail(String error) {
        this.this$0.runOnUiThread(new IndexedRunnable(16, this));
    }

    public static void invokeOk(GameAssistantActivity$4 callback, String question, JSONObject json) {
        GameAssistantActivity activity = callback.this$0;
        GameAssistantActivity.getStatus(activity).setText("");
        String answer = GameAssistantActivity.getLiveMarketAnswer(activity, question, json);
        GameAssistantActivity.setLastAnswer(activity, answer);
        GameAssistantActivity.addBotText(activity, answer);
    }

    public static void invokeFail(GameAssistantActivity$4 callback) {
                GameAssistantActivity.getStatus(callback.this$0).setText("");
                // Prices are not guessed on failure. A fixed message is shown and stored as the
                // last answer.
                String message = "تعذر تحميل أسعار السوق الحالية. الأسعار Server-driven، لذلك مش هقولك سعر قديم.";
                GameAssistantActivity.setLastAnswer(callback.this$0, message);
                GameAssistantActivity.addBotText(callback.this$0, message);
    }
}
