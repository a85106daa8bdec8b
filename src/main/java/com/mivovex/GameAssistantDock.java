/*
 * Static-only holder; attach takes an activity and performs no work.
 */
package com.mivovex;

import android.app.Activity;

public final class GameAssistantDock {
    private GameAssistantDock() {
    }

    public static void attach(Activity activity) {
    }
}
