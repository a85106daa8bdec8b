/*
 * Wraps a private chat action outcome as a Runnable: kind 0 shows success and any other kind shows
 * failure, each through PrivateChatActivity.SimpleActionCallback with the stored owner and text.
 */
package com.mivovex;

public final class PrivateChatTask implements Runnable {
    public final int kind;
    public final PrivateChatActivity.SimpleActionCallback owner;
    public final String text;

    public PrivateChatTask(PrivateChatActivity.SimpleActionCallback owner, String text, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PrivateChatActivity.SimpleActionCallback.showActionSuccess(owner, text);
                return;
            default:
                PrivateChatActivity.SimpleActionCallback.showActionFailure(owner, text);
                return;
        }
    }
}
