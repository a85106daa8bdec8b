/*
 * Click listener that hands the clicked view and a captured Runnable to one of four static press
 * handlers, chosen by selector, in the HUD action bar, account settings, modular city or player
 * profile code.
 */
package com.mivovex;

import android.view.View;

public final class RunnableClickDispatcher implements View.OnClickListener {
    public final int selector;
    public final Runnable runnable;

    public RunnableClickDispatcher(int selector, Runnable runnable) {
        this.selector = selector;
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            case 0:
                GlobalResourceHud.ActionBar.animatePress(v, runnable);
                break;
            case 1:
                AccountSettingsActivity.runActionOnClick(v, runnable);
                break;
            case 2:
                ModularCityActivity.runOnClick(v, runnable);
                break;
            // Selector 3 and any unlisted value go to PlayerProfileActivity.
            default:
                PlayerProfileActivity.forwardActionPress(v, runnable);
                break;
        }
    }
}
