/*
 * Runs one of two deferred UI steps: positioning a tutorial guide overlay, or showing the instant
 * upgrade toast. Both share one set of untyped fields. Each constructor fixes mode and fills the
 * same four Object fields with different types, and run casts them back according to that mode.
 */
package com.mivovex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DeferredGuideTask implements Runnable {
    // Which constructor was used decides how the shared fields are read.
    public final int mode;
    public final Activity activity;
    /**
     * Holds the GuideLayer in mode 0 and the SharedPreferences in mode 1; the other three Object
     * fields pair up the same way, following constructor order.
     */
    public final Object guideLayerOrPrefs;
    public final Object viewOrKey;
    public final Object containerOrText;
    public final Object textOrListener;

    public DeferredGuideTask(Activity activity, TutorialGuideOverlay.GuideLayer guideLayer, View highlight, LinearLayout card, TextView text) {
        this.mode = 0;
        this.activity = activity;
        this.guideLayerOrPrefs = guideLayer;
        this.viewOrKey = highlight;
        this.containerOrText = card;
        this.textOrListener = text;
    }

    public DeferredGuideTask(SharedPreferences prefs, String key, Activity activity, String title, TimedUpgradePopup.Listener listener) {
        this.mode = 1;
        this.guideLayerOrPrefs = prefs;
        this.viewOrKey = key;
        this.activity = activity;
        this.containerOrText = title;
        this.textOrListener = listener;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Mode is set only by the constructor that filled the fields, so each cast here
                // matches the type stored for that mode.
                TutorialGuideOverlay.positionOverlay(activity, (TutorialGuideOverlay.GuideLayer) guideLayerOrPrefs, (View) viewOrKey, (LinearLayout) containerOrText, (TextView) textOrListener);
                return;
            default:
                TimedUpgradePopup.showInstantUpgradeToast((SharedPreferences) guideLayerOrPrefs, (String) viewOrKey, activity, (String) containerOrText, (TimedUpgradePopup.Listener) textOrListener);
                return;
        }
    }
}
