// Stands for Google Sign-In's GoogleSignInAccount; f is the ID token. With sign-in unavailable none is ever made.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    public String f;
}
