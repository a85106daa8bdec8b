/*
 * Runnable whose four cases pass a target, an int slot and a control object to ranking,
 * kingdom-selection, UI-visibility or push-test handlers. The typed constructor builds only the
 * push-test case. The general constructor takes any selector, and its arguments must match that
 * case's casts.
 */
package com.mivovex;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import org.json.JSONObject;

/**
 * Runs one of several deferred callbacks, chosen by {@code selector}; the captured target and
 * control are cast to the types that callback expects.
 */
public final class MultiTargetRunnableDispatcher implements Runnable {
    public final int selector;
    public final Object target;
    /**
     * Int handed to every handler; the cases place it in different argument positions.
     */
    public final int slot;
    public final Object control;

    public MultiTargetRunnableDispatcher(NotificationSettingsActivity target, int slot, Button control) {
        selector = 3;
        this.target = target;
        this.slot = slot;
        this.control = control;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0:
                ComposeMessageActivity.RankingPageCallback.runOkHandler((ComposeMessageActivity.RankingPageCallback) target, (JSONObject) control, slot);
                break;
            case 1:
                KingdomSelectActivity.TribeChoiceCallback.saveKingdomSelection((KingdomSelectActivity.TribeChoiceCallback) target, (JSONObject) control, slot);
                break;
            case 2:
                GameApplication.applyUiVisibility((Activity) target, slot, (View) control);
                break;
            default:
                NotificationSettingsActivity.runClosedAppPushTest((NotificationSettingsActivity) target, slot, (Button) control);
                break;
        }
    }

    /**
     * Argument order here is target, control, slot, selector, unlike the typed constructor, which
     * takes slot before control.
     */
    public MultiTargetRunnableDispatcher(Object target, Object control, int slot, int selector) {
        this.selector = selector;
        this.target = target;
        this.control = control;
        this.slot = slot;
    }
}
