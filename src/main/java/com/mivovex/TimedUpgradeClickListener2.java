/*
 * Carries everything a TimedUpgradePopup button handler needs and forwards a click to it. The
 * constructor used fixes kind: the one taking a Handler sets kind 0 and routes to the gold upgrade
 * handler, and the one taking an AlertDialog sets kind 1 and routes to the instant upgrade
 * handler. Both pass the button, activity, preferences, key, count, task array and listener
 * unchanged, plus the clicked view.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

public final class TimedUpgradeClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Button button;
    public final Activity activity;
    public final SharedPreferences prefs;
    public final String key;
    public final int count;
    /**
     * Typed Object because it holds a Handler for kind 0 and an AlertDialog for kind 1; onClick
     * casts it according to kind.
     */
    public final Object handler;
    public final Runnable[] tasks;
    public final TimedUpgradePopup.Listener listener;

    public TimedUpgradeClickListener2(Button button, Activity activity, SharedPreferences prefs, String key, int count,
            Handler handler, Runnable[] tasks, TimedUpgradePopup.Listener listener) {
        kind = 0;
        this.button = button;
        this.activity = activity;
        this.prefs = prefs;
        this.key = key;
        this.count = count;
        this.handler = handler;
        this.tasks = tasks;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    Handler handler = (Handler) this.handler;
                    Runnable[] tasks = this.tasks;
                    TimedUpgradePopup.Listener listener = this.listener;
                    TimedUpgradePopup.onUpgradeWithGoldClick(button, activity, prefs, key, count, handler, tasks, listener, view);
                    return;
                }
            default:
                {
                    AlertDialog handler = (AlertDialog) this.handler;
                    // The dialog goes after the listener here, unlike the Handler in the kind 0
                    // call, to match the parameter order of onInstantUpgradeClick.
                    TimedUpgradePopup.onInstantUpgradeClick(button, activity, prefs, key, count, this.tasks, this.listener, handler, view);
                    return;
                }
        }
    }

    public TimedUpgradeClickListener2(Button button, Activity activity, SharedPreferences prefs, String key, int count,
            Runnable[] tasks, TimedUpgradePopup.Listener listener, AlertDialog handler) {
        kind = 1;
        this.button = button;
        this.activity = activity;
        this.prefs = prefs;
        this.key = key;
        this.count = count;
        this.tasks = tasks;
        this.listener = listener;
        this.handler = handler;
    }
}
