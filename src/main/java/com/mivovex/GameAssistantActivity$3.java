package com.mivovex;

import org.json.JSONObject;

/**
 * Turns the transfer-wallet response into one sentence covering balance and limits.
 */
class GameAssistantActivity$3 implements SupabaseGameApi.Callback {
    final GameAssistantActivity this$0;

    public GameAssistantActivity$3(GameAssistantActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void ok(final JSONObject json) {
        this.this$0.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameAssistantActivity.getStatus(this$0).setText("");
                // A missing "limits" object is replaced by an empty one, so every limit below
                // takes its default.
                JSONObject limits = json.optJSONObject("limits");
                if (limits == null) {
                    limits = new JSONObject();
                }
                long gold = json.optLong("gold", 0L);
                long purchasedGold = json.optLong("purchasedGold", 0L);
                long bonusGold = json.optLong("bonusGold", 0L);
                // The minimum transfer is at least 1, so a server 0 or -2 shows as 1.
                long minTransfer = Math.max(1L, limits.optLong("min", 1L));
                // Negative max, daily and fee values are clamped to 0. A 0 in any of them leaves
                // the matching clause out of the message.
                long maxTransfer = Math.max(0L, limits.optLong("max", 0L));
                long dailyLimit = Math.max(0L, limits.optLong("daily", 0L));
                long usedToday = Math.max(0L, limits.optLong("usedToday", 0L));
                long feePct = Math.max(0L, limits.optLong("feePct", 0L));
                String message = ("محفظتك الآن: إجمالي " + gold
                        + " \u0630\u0647\u0628\u060c \u0627\u0644\u0645\u0634\u062a\u0631\u0649 \u0627\u0644\u0642\u0627\u0628\u0644 \u0644\u0644\u062a\u062d\u0648\u064a\u0644 "
                        + purchasedGold + "، والمجاني غير القابل للتحويل " + bonusGold + ". أقل تحويل " + minTransfer
                        + (maxTransfer > 0 ? "، أقصى تحويل " + maxTransfer : "")
                        + (dailyLimit > 0 ? "، واستخدام اليوم " + usedToday + " من " + dailyLimit : "")
                        + (feePct > 0 ? "، ورسوم التحويل " + feePct + "%" : ""))
                        + (json.optBoolean("enabled", false) ? "."
                        : ". \u0627\u0644\u062a\u062d\u0648\u064a\u0644 \u0645\u062a\u0648\u0642\u0641 \u062d\u0627\u0644\u064a\u064b\u0627 \u0644\u0647\u0630\u0627 \u0627\u0644\u062d\u0633\u0627\u0628 \u0623\u0648 \u0627\u0644\u0633\u064a\u0631\u0641\u0631.");
                GameAssistantActivity.setLastAnswer(this$0, message);
                GameAssistantActivity.addBotText(this$0, message);
            }
        });
    }

    @Override
    public void fail(String error) {
        this.this$0.runOnUiThread(new IndexedRunnable(15, this));
    }

    public static void invokeFail(GameAssistantActivity$3 callback) {
                GameAssistantActivity.getStatus(callback.this$0).setText("");
                // No wallet figures are kept on failure, and the fixed message replaces the last
                // answer.
                String message = "تعذر قراءة محفظة التحويل من السيرفر الآن، لذلك مش هفترض حدود أو رصيد قديم.";
                GameAssistantActivity.setLastAnswer(callback.this$0, message);
                GameAssistantActivity.addBotText(callback.this$0, message);
    }
}
