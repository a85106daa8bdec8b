/*
 * Runnable that carries the arguments for one of two timed-upgrade continuations, fixed by which
 * constructor built it. Mode 0 goes to the finish-with-gold verified-state step, and mode 1 goes
 * to the direct-upgrade started step. Both receive the same stored data, activity, prefs, key and
 * count. The two untyped fields are cast to each mode's expected types.
 */
package com.mivovex;

import android.app.Activity;
import android.content.SharedPreferences;

import org.json.JSONObject;

public final class TimedUpgradeRunnable implements Runnable {
    public final JSONObject data;
    // Holds an ErrorListener in mode 0 and an API path String in mode 1.
    public final Object errorListener;
    public final String key;
    public final Activity activity;
    public final SharedPreferences prefs;
    public final int count;
    // Holds a Runnable in mode 0 and a TimedUpgradePopup.Listener in mode 1.
    public final Object callback;
    public final int mode;
    /**
     * Fixes mode 0. The parameter order here differs from the mode 1 constructor, so callers must
     * match it exactly.
     */
    public TimedUpgradeRunnable(JSONObject data, TimedUpgradePopup.ErrorListener errorListener, String key, Activity activity, SharedPreferences prefs, int count, Runnable callback) {
        this.data = data;
        this.errorListener = errorListener;
        this.key = key;
        this.activity = activity;
        this.prefs = prefs;
        this.count = count;
        this.callback = callback;
        this.mode = 0;
    }
    /**
     * Fixes mode 1. Here the String passed as errorListener is stored in the same field that mode
     * 0 uses for a listener.
     */
    public TimedUpgradeRunnable(JSONObject data, Activity activity, SharedPreferences prefs, String key, String errorListener, TimedUpgradePopup.Listener callback, int count) {
        this.data = data;
        this.activity = activity;
        this.prefs = prefs;
        this.key = key;
        this.errorListener = errorListener;
        this.callback = callback;
        this.count = count;
        this.mode = 1;
    }
    @Override public final void run() {
        switch (this.mode) {
            case 0: TimedUpgradePopup.FinishWithGoldCallback.onVerifiedState(this.data, (TimedUpgradePopup.ErrorListener) this.errorListener, this.key, this.activity, this.prefs, this.count, (Runnable) this.callback); break;
            // Passes arguments in the order onStarted takes them, which matches this constructor's
            // parameter order rather than the field order.
            default: TimedUpgradePopup.DirectUpgradeCallback.onStarted(this.data, this.activity, this.prefs, this.key, (String) this.errorListener, (TimedUpgradePopup.Listener) this.callback, this.count); break;
        }
    }
}
