package com.mivovex;

import org.json.JSONObject;

/**
 * Reply of the snapshot that must bring the village levels before the city opens.
 */
class LoginActivity$6 implements SupabaseGameApi.Callback {
    final LoginActivity owner;

    public LoginActivity$6(LoginActivity owner) {
        this.owner = owner;
    }

    @Override public void ok(JSONObject r) {
        owner.runOnUiThread(new ActionRunnable(this, 18, r));
    }

    @Override public void fail(String m) {
        owner.runOnUiThread(new IndexedRunnable(20, this));
    }

    public static void dispatchOk(LoginActivity$6 cb, JSONObject r) {
        cb.owner.onStateLoaded(r);
    }

    public static void dispatchFail(LoginActivity$6 cb) {
        cb.owner.onStateFailed();
    }
}
