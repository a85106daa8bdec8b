package com.mivovex;

import org.json.JSONObject;

/**
 * Name-save callback.
 */
class AccountSettingsActivity$2 implements SupabaseGameApi.Callback {
    final AccountSettingsActivity this$0;

    public AccountSettingsActivity$2(AccountSettingsActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void ok(JSONObject data) {
        this.this$0.runOnUiThread(new NameSaveMessageTask(this, data.optString("message", "تم حفظ الاسم"), 0));
    }

    @Override
    public void fail(String message) {
        this.this$0.runOnUiThread(new NameSaveMessageTask(this, message, 1));
    }

    public static void showResultMessage(AccountSettingsActivity$2 callback, String message) {
        AccountSettingsActivity a = callback.this$0;
        a.save.setEnabled(true);
        a.status.setText(message);
        a.nameInput.setText("");
        SmartSync.emit("profile");
        AccountSettingsActivity.startLoading(a);
    }

    public static void showErrorMessage(AccountSettingsActivity$2 callback, String message) {
        AccountSettingsActivity a = callback.this$0;
        a.save.setEnabled(true);
        a.status.setText(PlayerNameRules.isTakenError(message) ? "هذا الاسم مستخدم بالفعل، اختر اسمًا آخر" : RoyalDialog.friendlyProblem(message));
    }
}
