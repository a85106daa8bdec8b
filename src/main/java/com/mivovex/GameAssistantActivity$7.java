package com.mivovex;

import org.json.JSONObject;

class GameAssistantActivity$7 implements SupabaseGameApi.Callback {
    final GameAssistantActivity this$0;

    public GameAssistantActivity$7(GameAssistantActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void ok(final JSONObject json) {
        this.this$0.runOnUiThread(new ActionRunnable(this, 2, json));
    }

    @Override
    public void fail(final String error) {
        this.this$0.runOnUiThread(new ActionRunnable(this, 1, error));
    }

    public static void invokeOk(GameAssistantActivity$7 callback, JSONObject json) {
                // A missing or negative "myRank" becomes 0, so -3 gives 0.
                int rank = Math.max(0, json.optInt("myRank", 0));
                // Only a rank above 0 is shown as a number. Otherwise the fixed fallback text is
                // used.
                String message = rank > 0 ? "ترتيبك الحالي على السيرفر هو رقم " + rank + "."
                        : "\u0627\u0644\u0633\u064a\u0631\u0641\u0631 \u0645\u0627 \u0631\u062c\u0651\u0639\u0634 \u062a\u0631\u062a\u064a\u0628\u0643 \u062f\u0644\u0648\u0642\u062a\u064a\u061b \u0627\u0641\u062a\u062d \u0627\u0644\u0625\u062d\u0635\u0627\u0626\u064a\u0627\u062a \u0648\u062c\u0631\u0628 \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u062a\u062d\u0645\u064a\u0644.";
                GameAssistantActivity.setLastAnswer(callback.this$0, message);
                GameAssistantActivity.addBotText(callback.this$0, message);
    }

    public static void invokeFail(GameAssistantActivity$7 callback, String error) {
                // The failure text includes RoyalDialog.friendlyProblem(error) and is not stored
                // as the last answer.
                GameAssistantActivity.addBotText(callback.this$0, "تعذر تحميل ترتيبك الآن. " + RoyalDialog.friendlyProblem(error));
    }
}
