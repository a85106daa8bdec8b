/*
 * Forwards each system UI visibility change to GameApplication.postImmersive, together with the
 * activity and view captured at construction.
 */
package com.mivovex;

import android.app.Activity;
import android.view.View;

public final class GameSystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final View view;
    public final Activity activity;

    public GameSystemUiListener(Activity activity, View view) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        View view = this.view;
        // The new visibility flags sit between the activity and the view, the order postImmersive
        // takes them.
        GameApplication.postImmersive(activity, visibility, view);
    }
}
