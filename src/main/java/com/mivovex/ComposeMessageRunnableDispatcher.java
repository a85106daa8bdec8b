package com.mivovex;

/**
 * Selector 0 runs the ok handler of the bound ComposeMessageActivity$2, and any other value runs
 * its fail handler.
 */
public final class ComposeMessageRunnableDispatcher implements Runnable {
    public final int selector;
    public final ComposeMessageActivity$2 activity;

    public ComposeMessageRunnableDispatcher(ComposeMessageActivity$2 activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0:
                ComposeMessageActivity$2.runOkHandler(activity);
                break;
            default:
                ComposeMessageActivity$2.runFailHandler(activity);
                break;
        }
    }
}
