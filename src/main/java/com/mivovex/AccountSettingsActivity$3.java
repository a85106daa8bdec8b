package com.mivovex;

/**
 * Runs once the server has deleted the avatar.
 */
class AccountSettingsActivity$3 {
    final AccountSettingsActivity this$0;

    public AccountSettingsActivity$3(AccountSettingsActivity activity) {
        this.this$0 = activity;
    }

    public static void runPosted(AccountSettingsActivity$3 target) {
        AccountSettingsActivity a = target.this$0;
        if (a.profile != null) { a.profile.remove("avatarUrl"); a.profile.remove("avatar_url"); }
        AccountSettingsActivity.refreshAfterLoad(a);
        a.status.setText("تم حذف الصورة");
        SmartSync.emit("profile");
    }
}
