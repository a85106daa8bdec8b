package com.mivovex;

public final class PrivateInboxRunnable implements Runnable {
    public final int kind;
    public final PrivateInboxActivity$5 owner;

    public PrivateInboxRunnable(PrivateInboxActivity$5 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Kind 0 reports failure. Any other value reports success.
        switch (kind) {
            case 0: PrivateInboxActivity$5.deliverFail(owner); break;
            default: PrivateInboxActivity$5.deliverOk(owner); break;
        }
    }
}
