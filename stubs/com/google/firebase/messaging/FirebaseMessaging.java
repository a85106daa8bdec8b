// Stands for Firebase Messaging. There is no push service here, so a token is never issued: d() (getToken) fails with SERVICE_NOT_AVAILABLE.
package com.google.firebase.messaging;

import com.google.firebase.FirebaseApp;

import java.io.IOException;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private boolean autoInitEnabled;

    private FirebaseMessaging() {}

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public void g() {
        autoInitEnabled = true;
    }

    public n5.h d() {
        return n5.h.failed(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
