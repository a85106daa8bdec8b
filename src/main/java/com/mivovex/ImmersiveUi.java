package com.mivovex;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

/**
 * Full-screen look for game screens: transparent bars hidden in sticky-immersive mode. Safe to call
 * on every create and resume; the soft-input mode is left to the caller.
 */
public final class ImmersiveUi {
    private static final int FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private ImmersiveUi() {}

    /**
     * Does nothing for a finishing activity or when the server turns uiImmersiveEnabled off.
     */
    public static void apply(Activity activity) {
        try {
            if (activity == null || activity.isFinishing() || !ServerUiConfig.immersive(activity)) return;
            Window window = activity.getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(FLAGS);
            if (Build.VERSION.SDK_INT >= 30) {
                window.setDecorFitsSystemWindows(false);
                WindowInsetsController controller = window.getInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            }
            // Bars the system brings back are hidden again a moment later.
            decor.setOnSystemUiVisibilityChangeListener(new GameSystemUiListener(activity, decor));
        } catch (Throwable ignored) {
        }
    }
}
