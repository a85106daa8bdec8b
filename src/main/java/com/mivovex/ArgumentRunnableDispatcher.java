/*
 * Packs ten unrelated deferred actions into one Runnable, so a caller supplies only a value, a
 * parameter and a mode number. Each case casts value and parameter to the exact types its target
 * method takes, so a non-null argument of another type makes run throw ClassCastException. Mode 9
 * and any unlisted mode fall into the WorldPvpActivity branch.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * Runs one of several deferred callbacks, chosen by {@code mode}, on a captured value and
 * parameter cast to the types that callback expects.
 */
public final class ArgumentRunnableDispatcher implements Runnable {

    public final int mode;
    public final Object value;
    public final Object parameter;

    /**
     * Argument order differs from field order: the value comes first and the mode sits between the
     * value and the parameter.
     */
    public ArgumentRunnableDispatcher(Object value, int mode, Object parameter) {
        super();
        this.mode = mode;
        this.value = value;
        this.parameter = parameter;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                RemoteLanguage.applyAfterLayout((Activity)parameter, (View)value);
                break;
            case 1:
                RemoteStyleAssets.preloadAsset((Context)value, (String)parameter);
                break;
            case 2:
                RemoteStyleLayout.applyBlockParams((View)value, (String)parameter);
                break;
            case 3:
                ReportsActivity.openBattleReportDirect((ReportsActivity)value, (JSONObject)parameter);
                break;
            case 4:
                ServerUiConfig.refreshWithDone((Context)value, (Runnable)parameter);
                break;
            case 5:
                // Modes 5 and 6 expect the parameter to be a Runnable array rather than a single
                // Runnable.
                TimedUpgradePopup.runIfAttached((FrameLayout)value, (Runnable[])parameter);
                break;
            case 6:
                TimedUpgradePopup.runIfShowing((AlertDialog)value, (Runnable[])parameter);
                break;
            case 7:
                // Mode 7 takes an int array as its parameter.
                VpsNotificationPoller.runPollTick((Context)value, (int[])parameter);
                break;
            case 8:
                VpsNotificationWakeReceiver.handleWake((Context)value, (BroadcastReceiver.PendingResult)parameter);
                break;
            default:
                WorldPvpActivity.applyWorldKingdomState((WorldPvpActivity)value, (JSONObject)parameter);
        }
    }
}
