package com.mivovex;

/**
 * Selector 0 runs the ok handler of the bound ComposeMessageActivity.SendCallback, and any other
 * value runs its fail handler.
 */
public final class ComposeMessageRunnableDispatcher implements Runnable {
    public final int selector;
    public final ComposeMessageActivity.SendCallback activity;

    public ComposeMessageRunnableDispatcher(ComposeMessageActivity.SendCallback activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0:
                ComposeMessageActivity.SendCallback.runOkHandler(activity);
                break;
            default:
                ComposeMessageActivity.SendCallback.runFailHandler(activity);
                break;
        }
    }
}
