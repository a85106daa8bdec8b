package com.mivovex;

/**
 * Reply of the login, register and Google auth requests. url tells which one was sent.
 */
class LoginActivity$1 implements BackendHttp.Callback {
    final LoginActivity owner;
    final String url;

    public LoginActivity$1(LoginActivity owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override public void ok(String r) {
        owner.runOnUiThread(new ActionRunnable(this, 16, r));
    }

    @Override public void fail(String m) {
        owner.runOnUiThread(new ActionRunnable2(16, this, url, (Object) m));
    }

    public static void dispatchOk(LoginActivity$1 cb, String r) {
        cb.owner.onAuthOk(r);
    }

    public static void dispatchFail(LoginActivity$1 cb, String url, String m) {
        cb.owner.onAuthFail(url, m);
    }
}
