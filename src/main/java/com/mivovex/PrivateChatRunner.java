/*
 * Posts one of three PrivateChatActivity actions as a Runnable: mode 0 scrolls to the bottom, mode
 * 1 loads the latest messages, and any other mode scrolls to the bottom on lift.
 */
package com.mivovex;

public final class PrivateChatRunner implements Runnable {
    public final int mode;

    public final PrivateChatActivity activity;

    public PrivateChatRunner(PrivateChatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            PrivateChatActivity.scrollToBottom(activity);
            break;
        case 1:
            PrivateChatActivity.loadLatest(activity);
            break;
        default:
            PrivateChatActivity.scrollToBottomOnLift(activity);
            break;
        }
    }
}
