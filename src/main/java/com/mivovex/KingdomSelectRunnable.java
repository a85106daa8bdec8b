package com.mivovex;

public final class KingdomSelectRunnable implements Runnable {
    public final int kind;
    public final KingdomSelectActivity$1 owner;

    public KingdomSelectRunnable(KingdomSelectActivity$1 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Kind 0 opens the city after a save. Any other value handles a failed save.
        switch (kind) {
            case 0: KingdomSelectActivity$1.openCityAfterSave(owner); break;
            default: KingdomSelectActivity$1.onSaveFailed(owner); break;
        }
    }
}
