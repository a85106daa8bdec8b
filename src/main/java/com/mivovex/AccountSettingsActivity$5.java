package com.mivovex;

/**
 * Signs the device out after the account was deleted.
 */
class AccountSettingsActivity$5 {
    final AccountSettingsActivity this$0;

    public AccountSettingsActivity$5(AccountSettingsActivity activity) {
        this.this$0 = activity;
    }

    public static void runPosted(AccountSettingsActivity$5 target) {
        if (!target.this$0.isFinishing()) AccountSettingsActivity.completeSignOut(target.this$0);
    }
}
