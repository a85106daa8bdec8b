package com.mivovex;

import org.json.JSONObject;

/**
 * World-kingdoms callback. It holds no question, so getLiveWorldAnswer works from the JSON alone.
 */
class GameAssistantActivity$5 implements SupabaseGameApi.Callback {
    final GameAssistantActivity this$0;

    public GameAssistantActivity$5(GameAssistantActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void ok(final JSONObject json) {
        this.this$0.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameAssistantActivity.getStatus(this$0).setText("");
                String liveWorldAnswer = GameAssistantActivity.getLiveWorldAnswer(this$0, json);
                GameAssistantActivity.setLastAnswer(this$0, liveWorldAnswer);
                GameAssistantActivity.addBotText(this$0, liveWorldAnswer);
            }
        });
    }

    @Override
    public void fail(String error) {
        // Failure clears the status and replaces the last answer with a fixed message rather than
        // older data.
        this.this$0.runOnUiThread(new IndexedRunnable(17, this));
    }

    public static void invokeFail(GameAssistantActivity$5 callback) {
                GameAssistantActivity.getStatus(callback.this$0).setText("");
                String message = "تعذر قراءة حالة ممالك العالم من السيرفر الآن، لذلك مش هقولك مالك أو مستوى من بيانات قديمة.";
                GameAssistantActivity.setLastAnswer(callback.this$0, message);
                GameAssistantActivity.addBotText(callback.this$0, message);
    }
}
