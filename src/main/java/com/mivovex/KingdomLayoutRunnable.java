/*
 * Defers a layout pass over a city screen's frame layout. The kind selects the polish, repolish or
 * finish step of KingdomLayoutPolisher, and each step is given the activity and the layout.
 */
package com.mivovex;

import android.widget.FrameLayout;

public final class KingdomLayoutRunnable implements Runnable {
    public final int kind;
    public final ModularCityActivity activity;
    public final FrameLayout layout;

    public KingdomLayoutRunnable(ModularCityActivity activity, FrameLayout layout, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: KingdomLayoutPolisher.polishCityLayout(activity, layout); break;
            case 1: KingdomLayoutPolisher.repolishCityLayout(activity, layout); break;
            // Kind 2 and any other value run the finishing step.
            default: KingdomLayoutPolisher.finishCityLayout(activity, layout); break;
        }
    }
}
