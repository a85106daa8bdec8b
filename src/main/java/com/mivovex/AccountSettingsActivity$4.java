package com.mivovex;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Account-deletion callback. After the server's notice the device is signed out.
 */
class AccountSettingsActivity$4 implements SupabaseGameApi.Callback {
    final AccountSettingsActivity this$0;

    public AccountSettingsActivity$4(AccountSettingsActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void ok(JSONObject data) {
        this.this$0.runOnUiThread(new AccountSettingsNoticeRunnable(this, data.optString("message", "تم استلام طلب حذف الحساب"), 0));
    }

    @Override
    public void fail(String message) {
        this.this$0.runOnUiThread(new AccountSettingsNoticeRunnable(this, message, 1));
    }

    public static void showNoticeMessage(AccountSettingsActivity$4 callback, String message) {
        AccountSettingsActivity a = callback.this$0;
        a.status.setText(message);
        RoyalDialog.info(a, "حذف الحساب", message, "حسنًا");
        new Handler(Looper.getMainLooper()).postDelayed(new IndexedRunnable(2, new AccountSettingsActivity$5(a)), 1500);
    }

    public static void showNoticeError(AccountSettingsActivity$4 callback, String message) {
        callback.this$0.status.setText("تعذر حذف الحساب. " + RoyalDialog.friendlyProblem(message));
    }
}
