/*
 * Stateless touch listener that returns the result of RoyalUi.onButtonTouch, so that method
 * decides whether the event is consumed.
 */
package com.mivovex;

import android.view.MotionEvent;
import android.view.View;

public final class RoyalTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return RoyalUi.onButtonTouch(view, event);
    }
}
