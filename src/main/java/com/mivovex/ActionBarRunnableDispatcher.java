/*
 * Defers one of four action-bar screen openers as a Runnable: the selector fixed at construction
 * picks which static GlobalResourceHud.ActionBar method runs against the captured bar when run is
 * called.
 */
package com.mivovex;

public final class ActionBarRunnableDispatcher implements Runnable {
    public final int selector;
    public final GlobalResourceHud.ActionBar bar;

    public ActionBarRunnableDispatcher(GlobalResourceHud.ActionBar bar, int selector) {
        this.selector = selector;
        this.bar = bar;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0:
                GlobalResourceHud.ActionBar.openMarket(bar);
                break;
            case 1:
                GlobalResourceHud.ActionBar.openAlliance(bar);
                break;
            case 2:
                GlobalResourceHud.ActionBar.openInbox(bar);
                break;
            // Any selector other than 0, 1 or 2, negatives included, opens the sound settings.
            default:
                GlobalResourceHud.ActionBar.openSoundSettings(bar);
                break;
        }
    }
}
