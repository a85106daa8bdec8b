/*
 * Reports the player's gold-transfer status as one assistant chat message. Callback results are
 * moved onto the UI thread before the activity's static chat helpers run. Gold totals default to 0
 * when missing, and the message is assembled from fixed parts plus optional parts that appear only
 * for positive limits.
 */
package com.mivovex;

import org.json.JSONObject;

class GameAssistantActivity$9 implements SupabaseGameApi.Callback {
                    final GameAssistantActivity activity;

                    public GameAssistantActivity$9(GameAssistantActivity activity1) {
                        this.activity = activity1;
                    }

                    @Override
                    public void ok(JSONObject jSONObject) {
                        activity.runOnUiThread(new ActionRunnable(this, 6, jSONObject));
                    }

                    @Override
                    public void fail(String str) {
                        activity.runOnUiThread(new ActionRunnable(this, 5, str));
                    }

                    static void forwardOk(GameAssistantActivity$9 callback, JSONObject response) {
                        callback.showResult(response);
                    }

                    static void forwardFail(GameAssistantActivity$9 callback, String error) {
                        callback.showFailure(error);
                    }

                    private void showResult(JSONObject response) {
                        boolean enabled = response.optBoolean("enabled", false);
                        long gold = response.optLong("gold", 0);
                        long purchased = response.optLong("purchasedGold", 0);
                        long bonus = response.optLong("bonusGold", 0);
                        JSONObject limits = response.optJSONObject("limits");
                        // Without a "limits" object, min falls back to 1 and every other limit to
                        // 0; when the object is present, Math.max clamps negative values up to
                        // those floors, so min is never below 1.
                        long min = limits == null ? 1 : Math.max(1, limits.optLong("min", 1));
                        long max = limits == null ? 0 : Math.max(0, limits.optLong("max", 0));
                        long daily = limits == null ? 0 : Math.max(0, limits.optLong("daily", 0));
                        long usedToday = limits == null ? 0 : Math.max(0, limits.optLong("usedToday", 0));
                        long fee = limits == null ? 0 : Math.max(0, limits.optLong("feePct", 0));
                        // Max, daily usage and fee are appended only when positive. For example,
                        // max 0, daily 5, usedToday 2 and fee 0 give "... أقل تحويل 1، استخدام
                        // اليوم 2 من 5." and the closing period comes only from the zero-fee
                        // branch.
                        String message = "إجمالي ذهبك " + gold
                                + "، والمشتري القابل للتحويل " + purchased
                                + "، والمجاني غير القابل للتحويل " + bonus
                                + ". التحويل " + (enabled ? "مفعّل" : "متوقف")
                                + ". أقل تحويل " + min
                                + (max > 0 ? "، أقصى تحويل " + max : "")
                                + (daily > 0 ? "، استخدام اليوم " + usedToday + " من " + daily : "")
                                + (fee > 0 ? "، والرسوم " + fee + "%" : ".");
                        // Only a successful read records the last answer; a failure only adds a
                        // bot line.
                        GameAssistantActivity.setLastAnswer(activity, message);
                        GameAssistantActivity.addBotText(activity, message);
                    }

                    private void showFailure(String error) {
                        GameAssistantActivity.addBotText(activity,
                                "تعذر قراءة حالة تحويل الذهب. " + RoyalDialog.friendlyProblem(error));
                    }
                }
