package com.mivovex;

import android.widget.Button;

import org.json.JSONObject;

/**
 * Callback of profileAllianceAction. On success the button stays disabled with a sent label. On
 * failure it is re-enabled, its old label comes back, and a dialog explains the error.
 */
class PlayerProfileActivity$2 implements SupabaseGameApi.Callback {
    final PlayerProfileActivity this$0;
    final Button val$button;
    final String val$oldLabel;

    public PlayerProfileActivity$2(PlayerProfileActivity activity, Button button, String oldLabel) {
        this.this$0 = activity;
        this.val$button = button;
        this.val$oldLabel = oldLabel;
    }

    public static void updateButton(PlayerProfileActivity$2 callback, Button button) {
        button.setText("تم الإرسال • بانتظار الرد");
        GameToast.makeText(callback.this$0, "تم إرسال الطلب بنجاح", 0).show();
    }

    public static void applyButtonResult(PlayerProfileActivity$2 callback, Button button, String error, String oldLabel) {
        button.setEnabled(true);
        button.setText(oldLabel);
        RoyalDialog.problem(callback.this$0, "تعذر تنفيذ طلب التحالف", RoyalDialog.friendlyProblem(error));
    }

    @Override
    public void ok(JSONObject data) {
        this.this$0.runOnUiThread(new ActionRunnable(this, 23, this.val$button));
    }

    @Override
    public void fail(String error) {
        this.this$0.runOnUiThread(new BackgroundLoadTask(this, this.val$button, error, this.val$oldLabel, 1));
    }
}
