package com.mivovex;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Send callback. Two reloads follow a success: one after 250 ms and another 450 ms after that,
 * about 700 ms in total. Each reload also recomputes whether the send button is enabled.
 */
class ResourceTransferActivity$2 implements SupabaseGameApi.Callback {
    final ResourceTransferActivity this$0;

    public ResourceTransferActivity$2(ResourceTransferActivity activity) {
        this.this$0 = activity;
    }

    @Override public void ok(JSONObject response) { this$0.runOnUiThread(new ActivityActionTask(this, 5, response)); }

    @Override public void fail(String message) { this$0.runOnUiThread(new ActivityActionTask(this, 4, message)); }

    public static void handleOk(ResourceTransferActivity$2 callback, JSONObject response) {
        ResourceTransferActivity a = callback.this$0;
        boolean applied=a.applyTransferResult(response);SmartSync.emit("resources");a.status.setText(applied?"تم الإرسال • الرصيد مؤكد من السيرفر":"تم الإرسال • جاري تحميل الرصيد من السيرفر…");GameToast.makeText(a,a.uid.equals(ServerSession.uid(a))?"تم نقل الموارد إلى قريتك الأخرى":"وصلت الموارد للاعب",1).show();new Handler(Looper.getMainLooper()).postDelayed(new MultiTaskRunnable(4, callback),250);
    }

    public static void handleOkRefresh(ResourceTransferActivity$2 callback) {
        ResourceTransferActivity a = callback.this$0;
        a.loadWallet();new Handler(Looper.getMainLooper()).postDelayed(()->a.loadWallet(),450);
    }

    public static void handleFail(ResourceTransferActivity$2 callback, String message) {
        ResourceTransferActivity a = callback.this$0;
        a.send.setEnabled(true);RoyalDialog.problem(a,RoyalDialog.friendlyProblem(message));a.loadWallet();
    }
}
