package com.mivovex;

import org.json.JSONObject;

/**
 * Builds the market reply from "kingdomCatalog" alone. The user's question is not used.
 */
class GameAssistantActivity$10 implements SupabaseGameApi.Callback {
    final GameAssistantActivity this$0;

    public GameAssistantActivity$10(GameAssistantActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void ok(final JSONObject json) {
        this.this$0.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject catalog = json.optJSONObject("kingdomCatalog");
                long resourcePerGold = 50;
                if (catalog != null) {
                    // Reads "resourceEachPerGold", then "resourcePerGold", then 50. The result is
                    // clamped to at least 1, so a server value of 0 shows as 1.
                    resourcePerGold = Math.max(1L, catalog.optLong("resourceEachPerGold", catalog.optLong("resourcePerGold", 50L)));
                }
                // A missing catalog counts as enabled. Otherwise each specific flag falls back to
                // "enabled", then to true.
                boolean resourcesEnabled = catalog == null || catalog.optBoolean("resourcePurchasesEnabled", catalog.optBoolean("enabled", true));
                boolean armyEnabled = catalog == null || catalog.optBoolean("armyPurchasesEnabled", catalog.optBoolean("enabled", true));
                // A negative capacity becomes 0, and 0 drops the storage clause below.
                long storageCapacity = catalog == null ? 0L : Math.max(0L, catalog.optLong("storageCapacity", 0L));
                String message = ("السوق الحالي: كل 1 ذهب يضيف " + resourcePerGold + " قمح + " + resourcePerGold + " خشب + " + resourcePerGold + " حجر + ") + resourcePerGold
                        + " \u062d\u062f\u064a\u062f \u0645\u0639\u064b\u0627. \u0634\u0631\u0627\u0621 \u0627\u0644\u0645\u0648\u0627\u0631\u062f "
                        + (resourcesEnabled ? "\u0645\u0641\u0639\u0651\u0644" : "متوقف")
                        + ", وشراء القوات "
                        + (armyEnabled ? "\u0645\u0641\u0639\u0651\u0644" : "متوقف");
                String answer;
                // Without a positive capacity, the message just closes with a period.
                if (storageCapacity > 0) {
                    answer = message + "\u060c \u0648\u0633\u0639\u0629 \u0645\u062e\u0632\u0646 \u0627\u0644\u0642\u0631\u064a\u0629 \u0627\u0644\u062d\u0627\u0644\u064a\u0629 " + storageCapacity;
                } else {
                    answer = message + ".";
                }
                GameAssistantActivity.setLastAnswer(this$0, answer);
                GameAssistantActivity.addBotText(this$0, answer);
            }
        });
    }

    @Override
    public void fail(final String error) {
        this.this$0.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameAssistantActivity.addBotText(this$0, "تعذر تحميل أسعار السوق الحالية. " + RoyalDialog.friendlyProblem(error));
            }
        });
    }
}
