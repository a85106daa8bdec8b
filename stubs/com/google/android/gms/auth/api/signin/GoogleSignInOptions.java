// Stands for Google Sign-In's GoogleSignInOptions with the renamed fields LoginActivity builds from: t is the default sign-in, u-x the scopes the builder adds or drops.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;

public final class GoogleSignInOptions {
    public static final Scope u = new Scope("email");
    public static final Scope v = new Scope("openid");
    public static final Scope w = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Scope x = new Scope("https://www.googleapis.com/auth/games");
    /**
     * Only the profile scope here; the library's default sign-in also carries openid, added by
     * requestId().
     */
    public static final GoogleSignInOptions t = new GoogleSignInOptions(3, new ArrayList<>(java.util.Collections.singletonList(new Scope("profile"))), null, false, false, false, null, null, new HashMap<>(), null);

    public final ArrayList<Scope> f;
    public final Account h;
    public final boolean n;
    public final boolean o;
    public final String p;
    public final String q;
    public final ArrayList<Object> r;
    public final String s;

    /**
     * Ignores version and idTokenRequested, which the library's class keeps.
     */
    public GoogleSignInOptions(int version, ArrayList<Scope> scopes, Account account, boolean idTokenRequested, boolean serverAuthCodeRequested, boolean forceCodeForRefreshToken, String serverClientId, String hostedDomain, HashMap extensions, String logSessionId) {
        this.f = scopes;
        this.h = account;
        this.n = serverAuthCodeRequested;
        this.o = forceCodeForRefreshToken;
        this.p = serverClientId;
        this.q = hostedDomain;
        this.r = new ArrayList<Object>(extensions.values());
        this.s = logSessionId;
    }

    // Extensions keyed by their type, one of each.
    public static HashMap c(ArrayList list) {
        HashMap map = new HashMap();
        if (list != null) {
            for (Object extension : list) map.put(extension.getClass().getName(), extension);
        }
        return map;
    }
}
