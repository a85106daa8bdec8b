package com.mivovex;

import android.app.Activity;
import android.widget.Toast;

/**
 * Short game toast; an error stays on screen longer so it can be read.
 */
public final class RoyalToast {
    private RoyalToast() {}

    public static void show(Activity activity, String message, boolean error) {
        GameToast.makeText(activity, message, error ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
