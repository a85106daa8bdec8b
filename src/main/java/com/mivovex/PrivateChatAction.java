/*
 * Serves the private chat page both as a window-insets listener and as a RoyalDialog action.
 * Insets handling ignores mode and always returns the result of PrivateChatActivity.onApplyInsets.
 * run uses mode to choose between the block toggle and an immediate report.
 */
package com.mivovex;

public final class PrivateChatAction implements androidx.core.view.OnApplyWindowInsetsListener, RoyalDialog.Action {
    public final int mode;

    public final PrivateChatActivity activity;

    public PrivateChatAction(PrivateChatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * The instance built with mode 0 is the window-insets listener of the chat page.
     */
    @Override
    public androidx.core.view.WindowInsetsCompat onApplyWindowInsets(android.view.View view, androidx.core.view.WindowInsetsCompat insets) {
        return PrivateChatActivity.onApplyInsets(activity, view, insets);
    }

    /**
     * Mode 1 toggles blocking; mode 0 and every other value run reportNow if this is invoked.
     */
    public void run() {
        switch (mode) {
        case 1:
            PrivateChatActivity.requestBlockToggle(activity);
            break;
        default:
            PrivateChatActivity.reportNow(activity);
            break;
        }
    }
}
