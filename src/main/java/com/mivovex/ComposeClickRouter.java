/*
 * Sends compose screen clicks to a static ComposeMessageActivity handler: kind 0 opens the player
 * picker, and any other value sends.
 */
package com.mivovex;

// Routes compose screen clicks to ComposeMessageActivity, chosen by kind.
public final class ComposeClickRouter implements android.view.View.OnClickListener {
    public final int kind;
    public final ComposeMessageActivity activity;

    public ComposeClickRouter(ComposeMessageActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0: ComposeMessageActivity.onPlayerPickerClicked(activity, v); break;
            default: ComposeMessageActivity.onSendClicked(activity, v); break;
        }
    }
}
