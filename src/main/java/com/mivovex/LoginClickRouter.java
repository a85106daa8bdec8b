/*
 * Sends login screen clicks to one of seven static LoginActivity handlers, chosen by kind, passing
 * the activity and the clicked view.
 */
package com.mivovex;

import android.view.View;

// Routes login screen clicks to LoginActivity, chosen by kind.
public final class LoginClickRouter implements View.OnClickListener {

    /**
     * Values 0 to 5 have cases, and any other value runs the create-account tab handler.
     */
    public final int kind;
    public final LoginActivity activity;

    public LoginClickRouter(LoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: LoginActivity.onServerClicked(activity, view); break;
            case 1: LoginActivity.onEmailSubmitClicked(activity, view); break;
            case 2: LoginActivity.onGoogleClicked(activity, view); break;
            case 3: LoginActivity.onTermsClicked(activity, view); break;
            case 4: LoginActivity.onPrivacyClicked(activity, view); break;
            case 5: LoginActivity.onLoginTabClicked(activity, view); break;
            default: LoginActivity.onCreateTabClicked(activity, view); break;
        }
    }
}
