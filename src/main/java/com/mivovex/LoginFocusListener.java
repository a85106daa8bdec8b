package com.mivovex;

import android.view.View;
import android.widget.EditText;

// Routes input focus changes, chosen by the constructor used.
public final class LoginFocusListener implements View.OnFocusChangeListener {

    /**
     * Only the constructors set this: 0 with an ActivityActionTask and 1 with another focus listener.
     * That keeps listener matching the cast in onFocusChange.
     */
    public final int kind;
    public final EditText input;
    public final Object listener;

    public LoginFocusListener(EditText input, ActivityActionTask activity) {
        this.kind = 0;
        this.input = input;
        this.listener = activity;
    }

    public LoginFocusListener(View.OnFocusChangeListener listener, EditText input) {
        this.kind = 1;
        this.listener = listener;
        this.input = input;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Both handlers receive the stored input along with the focused view and its new focus
        // state.
        switch (kind) {
            case 0: LoginActivity.onNameFieldFocus(this.input, (ActivityActionTask) this.listener, v, hasFocus); break;
            default: RoyalUi.onInputFocusChange((View.OnFocusChangeListener) this.listener, this.input, v, hasFocus); break;
        }
    }
}
