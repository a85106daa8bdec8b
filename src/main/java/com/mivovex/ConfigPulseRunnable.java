/*
 * Keeps a repeating refresh of the server UI config going for the activity in front. run() skips
 * when no activity is resumed or it is finishing, captures the current style stamp, and starts
 * ServerUiConfig.refresh with a mode-0 ConfigPulseTask. If that throws, run() re-posts itself on
 * the main handler. refreshStylesNow compares the captured stamp with a fresh one, redecorates
 * only on change, then reschedules while the same activity stays resumed.
 */
package com.mivovex;

import android.app.Activity;

class ConfigPulseRunnable implements Runnable {
    final GameApplication application;

    public ConfigPulseRunnable(GameApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        Activity visible = (Activity) GameApplication.resumedActivityRef(application).get();
        if (visible == null || visible.isFinishing()) {
            return;
        }
        String stamp = GameApplication.styleStampOf(application, visible);
        try {
            ServerUiConfig.refresh(application, new ConfigPulseTask(this, visible, stamp, 0));
        } catch (Throwable ignored) {
            // Re-posting only while the same activity is still resumed and alive keeps a failing
            // refresh retrying each delay, but stops once another activity takes over.
            if ((Activity) GameApplication.resumedActivityRef(application).get() == visible && !visible.isFinishing()) {
                GameApplication.handlerOf(application).postDelayed(this, GameApplication.configPulseDelayOf(application, visible));
            }
        }
    }

    public static void postRefresh(ConfigPulseRunnable runnable, Activity activity, String stamp) {
        runnable.postRefreshOnUi(activity, stamp);
    }

    public static void refreshStyles(ConfigPulseRunnable runnable, Activity activity, String stamp) {
        runnable.refreshStylesNow(activity, stamp);
    }

    private void refreshStylesNow(Activity activity, String stamp) {
        try {
            // Example: a stamp captured with locale en that becomes fr after the refresh differs,
            // so decoration, language and assets are redone; RemoteUiController.apply below runs
            // even when nothing changed.
            if (!activity.isFinishing() && !stamp.equals(GameApplication.styleStampOf(application, activity))) {
                RoyalUi.decorate(activity);
                RemoteLanguage.apply(activity);
                RemoteStyleAssets.refresh(activity);
            }
            if (!activity.isFinishing()) {
                RemoteUiController.apply(activity);
            }
        } catch (Throwable ignored) {
        }
        // Schedule the next pulse only while the same activity is still in front.
        if ((Activity) GameApplication.resumedActivityRef(application).get() == activity && !activity.isFinishing()) {
            GameApplication.handlerOf(application).postDelayed(this, GameApplication.configPulseDelayOf(application, activity));
        }
    }

    private void postRefreshOnUi(Activity activity, String stamp) {
        activity.runOnUiThread(new ConfigPulseTask(this, activity, stamp, 1));
    }
}
