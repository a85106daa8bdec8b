/*
 * Adapts View layout-change events to static handlers on FarmActivity, ModularCityActivity and
 * WorldKingdomFarmActivity, chosen by mode. Each handler receives the stored Runnable cast to a
 * concrete class, plus the view and all eight new and old bound values unchanged. Any decision
 * about whether the bounds really changed is therefore made inside the handler.
 */
package com.mivovex;

import android.view.View;

public final class LayoutChangeListener2 implements View.OnLayoutChangeListener {
    public final int mode;

    /**
     * Typed as Runnable, but each case casts it: modes 0, 2 and all other values to
     * ViewPositionRunner, mode 1 to FarmRunnableDispatcher, and mode 3 to WorldKingdomFarmTask.
     */
    public final Runnable target;

    /**
     * Takes mode first and target second, the reverse of most other dispatchers in this package.
     */
    public LayoutChangeListener2(int mode, Runnable target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (mode) {
        case 0:
            FarmActivity.runIfBoundsChanged(((ViewPositionRunner) target), view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            break;
        case 1:
            FarmActivity.runIfStageResized(((FarmRunnableDispatcher) target), view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            break;
        case 2:
            ModularCityActivity.onRootLayoutChanged(((ViewPositionRunner) target), view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            break;
        case 3:
            WorldKingdomFarmActivity.runIfRootBoundsChanged(((WorldKingdomFarmTask) target), view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            break;
        // Mode 4 and any value outside 0 to 3 end here.
        default:
            WorldKingdomFarmActivity.runIfBoundsChanged(((ViewPositionRunner) target), view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            break;
        }
    }
}
