/*
 * Sends a store purchase's product id and token to PLAY_PURCHASE_VERIFY_URL and reports the result
 * through Callback as a user-facing message. Without an authenticated session it fails at once and
 * sends nothing.
 */
package com.mivovex;

import org.json.JSONObject;

public final class GoldPurchaseVerifier {
    public interface Callback {
        void ok(String message);
        void fail(String message);
    }

    /**
     * callback is dereferenced on every path, so it must not be null. A success uses the server's
     * "message" text or a fixed default, and a transport failure prefixes the reported message.
     */
    public void submit(String productId, String purchaseToken, Callback callback) {
        if (!ServerSession.hasAuth()) {
            callback.fail("يجب الاتصال بحساب اللعبة أولاً");
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("productId", productId);
            body.put("purchaseToken", purchaseToken);
            SupabaseGameApi.call(BackendConfig.PLAY_PURCHASE_VERIFY_URL, body, new SupabaseGameApi.Callback() {
                @Override public void ok(JSONObject data) {
                    callback.ok(data.optString("message", "تم التحقق من الشراء وإضافة الذهب تلقائيًا"));
                }
                @Override public void fail(String message) {
                    callback.fail("تعذر التحقق من الشراء: " + message);
                }
            });
        } catch (Exception e) {
            // Runs only when building or dispatching the request throws.
            callback.fail("بيانات الشراء غير صالحة");
        }
    }
}
