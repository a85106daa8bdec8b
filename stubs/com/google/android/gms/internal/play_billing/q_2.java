// Stand-in for Play Billing's obfuscated logging and bundle helpers.
package com.google.android.gms.internal.play_billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public final class q_2 {

    public static void b(Bundle bundle, Object libraryVersion, Object clientInfo) {
        bundle.putString("playBillingLibraryVersion", String.valueOf(libraryVersion));
    }

    public static void g(String tag, String message) {
        Log.v(tag, message);
    }

    public static void h(String tag, String message) {
        Log.w(tag, message);
    }

    public static void i(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    // Reads the billing response code an intent carries; without one the result is 6 (error).
    public static Response e(Intent intent, String tag) {
        if (intent == null) {
            h(tag, "Got null intent!");
            return new Response(6);
        }
        Bundle extras = intent.getExtras();
        Object code = extras == null ? null : extras.get("RESPONSE_CODE");
        return new Response(code instanceof Integer ? (Integer) code : 6);
    }

    public static final class Response {
        public final int a;

        public Response(int code) {
            this.a = code;
        }
    }
}
