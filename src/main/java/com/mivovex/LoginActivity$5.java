package com.mivovex;

import org.json.JSONObject;

/**
 * Reply of get_profile while loading the kingdom.
 */
class LoginActivity$5 implements SupabaseGameApi.Callback {
    final LoginActivity owner;

    public LoginActivity$5(LoginActivity owner) {
        this.owner = owner;
    }

    @Override public void ok(JSONObject profile) {
        owner.runOnUiThread(new ActionRunnable(this, 17, profile));
    }

    @Override public void fail(String error) {
        owner.runOnUiThread(new IndexedRunnable(19, this));
    }

    public static void dispatchOk(LoginActivity$5 cb, JSONObject profile) {
        cb.owner.applyServerProfile(profile);
    }

    public static void dispatchFail(LoginActivity$5 cb) {
        cb.owner.onProfileFailed();
    }
}
