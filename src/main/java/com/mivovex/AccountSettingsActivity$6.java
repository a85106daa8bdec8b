package com.mivovex;

import org.json.JSONObject;

/**
 * Holds the encoded picture until it is sent from the main thread.
 */
class AccountSettingsActivity$6 {
    final AccountSettingsActivity this$0;
    String image;

    public AccountSettingsActivity$6(AccountSettingsActivity activity) {
        this.this$0 = activity;
    }

    public static void runPosted(AccountSettingsActivity$6 target) {
        AccountSettingsActivity a = target.this$0;
        if (target.image == null || target.image.isEmpty()) { AccountSettingsActivity.applyOwnAvatar(a, false, null); a.status.setText("تعذر قراءة الصورة المختارة"); return; }
        a.status.setText("جارٍ رفع الصورة…");
        try {
            JSONObject p = new JSONObject(); p.put("action", "upload"); p.put("image", target.image);
            SupabaseGameApi.call(BackendConfig.PLAYER_AVATAR_URL, p, new AccountSettingsActivity.UpdateCallback(a));
        } catch (Exception e) { AccountSettingsActivity.applyOwnAvatar(a, false, null); a.status.setText("تعذر رفع الصورة"); }
    }
}
