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
        final GameAssistantActivity activity = this.this$0;
        final String question = this.val$q;
        // Posted to the UI thread because the status and chat views are updated.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameAssistantActivity.getStatus(activity).setText("");
                String liveArmyAnswer = GameAssistantActivity.getLiveArmyAnswer(activity, question, json);
                GameAssistantActivity.setLastAnswer(activity, liveArmyAnswer);
                GameAssistantActivity.addBotText(activity, liveArmyAnswer);
            }
        });
    }

    @Override
    public void fail(String error) {
        this.this$0.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameAssistantActivity.getStatus(this$0).setText("");
                // A fixed message is shown and stored as the last answer, and no fallback numbers
                // are produced.
                String message = "تعذر قراءة بيانات الجيش من السيرفر الآن؛ مش هديك أرقام قديمة أو تقديرية.";
                GameAssistantActivity.setLastAnswer(this$0, message);
                GameAssistantActivity.addBotText(this$0, message);
            }
        });
    }
}
