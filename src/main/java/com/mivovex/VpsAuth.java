/*
 * Keeps a weak reference to the application context and reports the signed-in user from
 * ServerSession. attach must run first; until it does, getCurrentUser still checks auth but builds
 * VpsUser with a null context, and signOut clears nothing.
 */
package com.mivovex;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class VpsAuth {
    private static final VpsAuth INSTANCE = new VpsAuth();
    private static volatile WeakReference<Context> app = new WeakReference<>(null);

    private VpsAuth() {}

    public static VpsAuth getInstance() { return INSTANCE; }

    public static void attach(Context context) {
        if (context == null) return;
        Context application = context.getApplicationContext();
        // The application context is stored, not the caller's, so the reference does not point at
        // an activity.
        app = new WeakReference<>(application);
        ServerSession.ensure(application);
    }

    public static Context appContext() { return app.get(); }

    public VpsUser getCurrentUser() {
        Context context = app.get();
        if (context != null) ServerSession.ensure(context);
        // Each call builds a new VpsUser, or returns null when no auth is present.
        return ServerSession.hasAuth() ? new VpsUser(context) : null;
    }

    public String getUid() {
        VpsUser user = getCurrentUser();
        return user == null ? null : user.getUid();
    }

    public void signOut() {
        Context context = app.get();
        if (context != null) ServerSession.clearAuth(context);
    }
}
