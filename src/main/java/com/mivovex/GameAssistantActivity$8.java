/*
 * Shows the player's current tribe as an assistant chat answer once the backend replies. Both the
 * success and the failure path hop onto the UI thread with runOnUiThread before touching the
 * activity through its static helpers. On success the tribe is looked up inside a nested "profile"
 * object, else a nested "player" object, else the top-level response.
 */
package com.mivovex;

import org.json.JSONObject;

class GameAssistantActivity$8 implements SupabaseGameApi.Callback {
                    final GameAssistantActivity activity;

                    public GameAssistantActivity$8(GameAssistantActivity activity1) {
                        this.activity = activity1;
                    }

                    @Override
                    public void ok(JSONObject jSONObject) {
                        activity.runOnUiThread(new ActionRunnable(this, 4, jSONObject));
                    }

                    @Override
                    public void fail(String str) {
                        activity.runOnUiThread(new ActionRunnable(this, 3, str));
                    }

                    static void forwardOk(GameAssistantActivity$8 callback, JSONObject response) {
                        callback.showResult(response);
                    }

                    static void forwardFail(GameAssistantActivity$8 callback, String error) {
                        callback.showFailure(error);
                    }

                    private void showResult(JSONObject response) {
                        JSONObject profile = response.optJSONObject("profile");
                        if (profile == null) {
                            profile = response.optJSONObject("player");
                        }
                        if (profile != null) {
                            response = profile;
                        }
                        // The fallbacks apply only when a key is absent, so an empty "tribe"
                        // string stops the chain; for example {"player":{"tribe_name":" A "}}
                        // finds no "profile", uses "player", and yields "A" after trimming.
                        String tribe = response.optString("tribe", response.optString("tribeName", response.optString("tribe_name", ""))).trim();
                        String message = tribe.isEmpty()
                                ? "ملفك لم يرجّع اسم القبيلة الآن. تقدر تشوفها من ملف اللاعب أو الإحصائيات."
                                : "قبيلتك الحالية هي «" + tribe + "».";

                        // Only a successful lookup updates the last answer; showFailure below just
                        // posts a bot line and leaves it unchanged.
                        GameAssistantActivity.setLastAnswer(activity, message);
                        GameAssistantActivity.addBotText(activity, message);
                    }

                    private void showFailure(String error) {
                        GameAssistantActivity.addBotText(activity,
                                "تعذر قراءة قبيلتك الآن. " + RoyalDialog.friendlyProblem(error));
                    }
                }
