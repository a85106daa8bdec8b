/*
 * Runs the delete callback's outcome later. Kind 0 delivers the failure result and any other kind
 * delivers the success result, both through static methods on PrivateInboxActivity.DeleteCallback.
 */
package com.mivovex;

public final class PrivateInboxRunnable implements Runnable {
    public final int kind;
    public final PrivateInboxActivity.DeleteCallback owner;

    public PrivateInboxRunnable(PrivateInboxActivity.DeleteCallback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: PrivateInboxActivity.DeleteCallback.deliverFail(owner); break;
            default: PrivateInboxActivity.DeleteCallback.deliverOk(owner); break;
        }
    }
}
