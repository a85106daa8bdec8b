/*
 * Maps an UnreadCounter completion to one of four static calls chosen by kind: the chat mark-read
 * handler, GameApplication.noop, or one of two MolookMessagingService show methods, the second
 * also for any kind other than 0 to 2.
 */
package com.mivovex;

public final class UnreadCountDoneCallback implements UnreadCounter.Callback {
    public final int kind;

    public UnreadCountDoneCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void done() {
        switch (kind) {
            case 0:
                PrivateChatActivity.MarkReadCallback.onReadDone();
                return;
            case 1:
                GameApplication.noop();
                return;
            case 2:
                MolookMessagingService.runShowFirst();
                return;
            default:
                MolookMessagingService.runShowSecond();
                return;
        }
    }
}
