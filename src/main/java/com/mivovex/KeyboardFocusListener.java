/*
 * Forwards every global focus change, with both the previously and newly focused views, to
 * KeyboardInputGuard.onFocusChanged.
 */
package com.mivovex;

import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        KeyboardInputGuard.onFocusChanged(oldFocus, newFocus);
    }
}
