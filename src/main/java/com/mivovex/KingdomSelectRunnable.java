/*
 * Deferred follow-up on the held tribe choice callback. Kind 0 calls openCityAfterSave and any
 * other kind calls onSaveFailed, each through static methods of that callback class.
 */
package com.mivovex;

public final class KingdomSelectRunnable implements Runnable {
    public final int kind;
    public final KingdomSelectActivity.TribeChoiceCallback owner;

    public KingdomSelectRunnable(KingdomSelectActivity.TribeChoiceCallback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: KingdomSelectActivity.TribeChoiceCallback.openCityAfterSave(owner); break;
            default: KingdomSelectActivity.TribeChoiceCallback.onSaveFailed(owner); break;
        }
    }
}
