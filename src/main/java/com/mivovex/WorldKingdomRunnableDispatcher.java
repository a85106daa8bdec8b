/*
 * Deferred WorldKingdomActivity task: selector 0 scrolls to the services section and any other
 * value reloads the status.
 */
package com.mivovex;

public final class WorldKingdomRunnableDispatcher implements Runnable {
    public final int selector;
    public final WorldKingdomActivity activity;

    public WorldKingdomRunnableDispatcher(WorldKingdomActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0:
                WorldKingdomActivity.scrollToServices(activity);
                break;
            // Any nonzero selector, negatives included, reloads the status.
            default:
                WorldKingdomActivity.reloadStatus(activity);
                break;
        }
    }
}
