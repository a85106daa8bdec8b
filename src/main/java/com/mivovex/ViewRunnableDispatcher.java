/*
 * Runnable that performs one of seven deferred actions on the captured view, such as press-release
 * animations, pulses, keyboard-guard preparation or remote layout application.
 */
package com.mivovex;

import android.view.View;

public final class ViewRunnableDispatcher implements Runnable {
    public final int selector;
    /**
     * The only argument; every handler receives this view and nothing else.
     */
    public final View view;

    public ViewRunnableDispatcher(View view, int selector) {
        this.selector = selector;
        this.view = view;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0:
                GlobalResourceHud.ActionBar.animateRelease(view);
                break;
            case 1:
                GlobalResourceHud.ActionBar.animateGoldRelease(view);
                break;
            case 2:
                FarmActivity.animatePulse(view);
                break;
            case 3:
                KeyboardInputGuard.prepareTreeDeferred(view);
                break;
            case 4:
                KeyboardInputGuard.prepareTreeLater(view);
                break;
            case 5:
                ModularCityActivity.pulseView(view);
                break;
            // Selector 6 and any unlisted value apply the remote content root layout.
            default:
                RemoteStyleLayout.applyContentRootLater(view);
                break;
        }
    }
}
