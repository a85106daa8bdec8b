/*
 * Forwards focus changes to one of three activities' static handlers with the view and focus
 * state. The kind picks the handler and the cast of the stored activity.
 */
package com.mivovex;

import android.app.Activity;

// Routes focus changes to the owning activity, chosen by kind.
public final class FocusChangeRouter implements android.view.View.OnFocusChangeListener {
    public final int kind;
    /**
     * Must be a ComposeMessageActivity for kind 0, a GameAssistantActivity for kind 1, or a
     * PrivateChatActivity otherwise, or the cast throws.
     */
    public final Activity activity;

    public FocusChangeRouter(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(android.view.View v, boolean hasFocus) {
        switch (kind) {
            case 0: ComposeMessageActivity.onEditorFocusChanged((ComposeMessageActivity) activity, v, hasFocus); break;
            case 1: GameAssistantActivity.forwardBuildToggle((GameAssistantActivity) activity, v, hasFocus); break;
            default: PrivateChatActivity.onComposerFocusChange((PrivateChatActivity) activity, v, hasFocus); break;
        }
    }
}
