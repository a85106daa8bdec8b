/*
 * Exposes the current ServerSession as a user object. Display name and email need a Context and
 * fall back to an empty string when none was given.
 */
package com.mivovex;

import android.content.Context;

public final class VpsUser {
    private final Context context;

    public VpsUser(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public String getUid() {
        return ServerSession.uid();
    }

    public String getDisplayName() {
        return context == null ? "" : ServerSession.displayName(context);
    }

    public String getEmail() {
        return context == null ? "" : ServerSession.email(context);
    }

    public VpsTask<VpsTokenResult> getIdToken(boolean force) {
        String token = ServerSession.token();
        // A token shorter than 32 characters counts as no session, and force is not consulted.
        if (token != null && token.length() >= 32)
            return VpsTask.success(new VpsTokenResult(token));
        return VpsTask.failure(new IllegalStateException("NO_VPS_SESSION"));
    }
}
