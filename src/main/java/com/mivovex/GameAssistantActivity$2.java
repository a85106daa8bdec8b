package com.mivovex;

import org.json.JSONObject;

/**
 * Callback for a live army question. The question travels with it so the answer can depend on what
 * was asked.
 */
class GameAssistantActivity$2 implements SupabaseGameApi.Callback {
    final GameAssistantActivity this$0;
    final String val$q;

    public GameAssistantActivity$2(GameAssistantActivity activity, String question) {
        this.this$0 = activity;
        this.val$q = question;
    }

    @Override
    public void ok(final JSONObject json) {
        this.this$0.runOnUiThread(new ActionRunnable2(13, this, this.val$q, json));
    }

    @Override
    public void fail(String error) {
        this.this$0.runOnUiThread(new IndexedRunnable(14, this));
    }

    public static void invokeOk(GameAssistantActivity$2 callback, String question, JSONObject json) {
        GameAssistantActivity activity = callback.this$0;
        GameAssistantActivity.getStatus(activity).setText("");
        String answer = GameAssistantActivity.getLiveArmyAnswer(activity, question, json);
        GameAssistantActivity.setLastAnswer(activity, answer);
        GameAssistantActivity.addBotText(activity, answer);
    }

    public static void invokeFail(GameAssistantActivity$2 callback) {
                GameAssistantActivity.getStatus(callback.this$0).setText("");
                // A fixed message is shown and stored as the last answer, and no fallback numbers
                // are produced.
                String message = "تعذر قراءة بيانات الجيش من السيرفر الآن؛ مش هديك أرقام قديمة أو تقديرية.";
                GameAssistantActivity.setLastAnswer(callback.this$0, message);
                GameAssistantActivity.addBotText(callback.this$0, message);
    }
}
