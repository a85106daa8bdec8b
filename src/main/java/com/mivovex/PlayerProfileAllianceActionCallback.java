package com.mivovex;

import android.widget.Button;

import org.json.JSONObject;

/**
 * Callback of profileAllianceAction. On success the button stays disabled with a sent label. On
 * failure it is re-enabled, its old label comes back, and a dialog explains the error.
 */
class PlayerProfileAllianceActionCallback implements SupabaseGameApi.Callback {
    final PlayerProfileActivity activity;
    final Button button;
    final String oldLabel;

    public PlayerProfileAllianceActionCallback(PlayerProfileActivity activity, Button button, String oldLabel) {
        this.activity = activity;
        this.button = button;
        this.oldLabel = oldLabel;
    }

    public static void updateButton(PlayerProfileAllianceActionCallback callback, Button button) {
        button.setText("تم الإرسال • بانتظار الرد");
        GameToast.makeText(callback.activity, "تم إرسال الطلب بنجاح", 0).show();
    }

    public static void applyButtonResult(PlayerProfileAllianceActionCallback callback, Button button, String error, String oldLabel) {
        button.setEnabled(true);
        button.setText(oldLabel);
        RoyalDialog.problem(callback.activity, "تعذر تنفيذ طلب التحالف", RoyalDialog.friendlyProblem(error));
    }

    @Override
    public void ok(JSONObject data) {
        this.activity.runOnUiThread(new ActionRunnable(this, 23, this.button));
    }

    @Override
    public void fail(String error) {
        this.activity.runOnUiThread(new BackgroundLoadTask(this, this.button, error, this.oldLabel, 1));
    }
}
