/*
 * Forwards layout changes with all eight bounds to one of two static handlers chosen by kind. Kind
 * 0 goes to WorldArmyPickerFixer, and any other value to KingdomLayoutPolisher.
 */
package com.mivovex;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

// Routes layout changes to the matching fixer, chosen by kind.
public final class LayoutChangeListener implements android.view.View.OnLayoutChangeListener {
    public final int kind;
    /**
     * Typed KeyEvent.Callback because Activity and View both implement it. One field can hold the
     * Activity for kind 0 or the FrameLayout for the default case.
     */
    public final KeyEvent.Callback callback;
    /**
     * A WorldArmyPickerFixer.State for kind 0 and a ModularCityActivity otherwise.
     */
    public final Object state;

    public LayoutChangeListener(KeyEvent.Callback callback, Object state, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.state = state;
    }

    @Override
    public final void onLayoutChange(android.view.View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (kind) {
            case 0: WorldArmyPickerFixer.onLayoutChanged((Activity) callback, (WorldArmyPickerFixer.State) state, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom); break;
            default: KingdomLayoutPolisher.onCityLayoutChanged((FrameLayout) callback, (ModularCityActivity) state, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom); break;
        }
    }
}
