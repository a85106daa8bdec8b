package com.mivovex;

import org.json.JSONObject;

/**
 * Callback for a live village snapshot question. It keeps the question so the reply can be built
 * from both the question and the server JSON.
 */
class GameAssistantActivity$1 implements SupabaseGameApi.Callback {
    final GameAssistantActivity this$0;
    final String val$q;

    public GameAssistantActivity$1(GameAssistantActivity activity, String question) {
        this.this$0 = activity;
        this.val$q = question;
    }

    @Override
    public void ok(final JSONObject json) {
        this.this$0.runOnUiThread(new ActionRunnable2(12, this, this.val$q, json));
    }

    @Override
    public void fail(String error) {
        this.this$0.runOnUiThread(new IndexedRunnable(13, this));
    }

    public static void invokeOk(GameAssistantActivity$1 callback, String question, JSONObject json) {
        GameAssistantActivity activity = callback.this$0;
        GameAssistantActivity.getStatus(activity).setText("");
        String answer = GameAssistantActivity.getLiveSnapshotAnswer(activity, question, json);
        GameAssistantActivity.setLastAnswer(activity, answer);
        GameAssistantActivity.addBotText(activity, answer);
    }

    public static void invokeFail(GameAssistantActivity$1 callback) {
                GameAssistantActivity.getStatus(callback.this$0).setText("");
                String message = "حاولت أقرأ حالة قريتك من السيرفر لكن التحديث ماوصلش الآن. "
                    + "افتح الصفحة المطلوبة مرة واحدة ثم اسألني تاني، ومش هخمن رقم قديم.";
                // The failure message is also stored as the last answer, replacing any earlier
                // reply.
                GameAssistantActivity.setLastAnswer(callback.this$0, message);
                GameAssistantActivity.addBotText(callback.this$0, message);
    }
}
