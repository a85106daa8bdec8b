/*
 * Asks the backend to confirm a rewarded-ad payout: submit builds a JSON body with the action, ad
 * unit id, nonce and expected gold, posts it with the session token, and reports the outcome
 * through the callback.
 */
package com.mivovex;

import org.json.JSONObject;

public final class RewardedGoldVerifier {
    public interface Callback { void ok(String message); void fail(String message); default void ok(String message, JSONObject data) { ok(message); } }
    public void submit(String adUnitId, String rewardNonce, long expectedGold, final Callback cb) {
        try {
            JSONObject body = new JSONObject();
            body.put("action", "verify_rewarded_ad");
            body.put("adUnitId", adUnitId);
            body.put("rewardNonce", rewardNonce);
            body.put("expectedGold", expectedGold);
            BackendHttp.postJson(BackendConfig.ADMOB_REWARD_SSV_URL, body.toString(), ServerSession.token(), new BackendHttp.Callback() {
                // A null failure message is replaced with a default text.
                @Override public void fail(String message) { cb.fail(message == null ? "تعذر اعتماد مكافأة الإعلان" : message); }
                @Override public void ok(String json) {
                    // A reply that isn't valid JSON still counts as success with the default
                    // message, as does one without a message field.
                    try { JSONObject data = new JSONObject(json); cb.ok(data.optString("message", "تمت إضافة مكافأة الإعلان"), data); }
                    catch (Exception ignored) { cb.ok("تمت إضافة مكافأة الإعلان"); }
                }
            });
        } catch (Exception e) { cb.fail("تعذر تجهيز اعتماد مكافأة الإعلان"); }
    }
}
