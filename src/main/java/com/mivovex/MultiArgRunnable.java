/*
 * Holds up to six untyped arguments. When run, it casts them to the parameter types of one of
 * three static handlers chosen by kind: player filtering, upgrade completion or gold upgrade
 * completion. Because the fields are typed Object, the kind and the slot order are the only link
 * between construction and the casts in run().
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class MultiArgRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;

    /**
     * Fixes kind to 1 and stores the arguments in the slot order that the upgrade-finished branch
     * reads back.
     */
    public MultiArgRunnable(SharedPreferences preferences, String key, Runnable[] runnables, TimedUpgradePopup.Listener listener, Activity activity, AlertDialog dialog) {
        this.kind = 1;
        this.first = preferences;
        this.second = key;
        this.third = runnables;
        this.fourth = listener;
        this.fifth = activity;
        this.sixth = dialog;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kind 0 expects an EditText, a LinearLayout, a List, a picker callback, an Activity
            // and an AlertDialog, reading the callback from the fourth slot and the Activity from
            // the fifth.
            case 0: RoyalPlayerPicker.filterPlayers((EditText) first, (LinearLayout) second, (List) third, (Activity) fifth, (RoyalPlayerPicker.Callback) fourth, (AlertDialog) sixth); break;
            case 1: TimedUpgradePopup.onUpgradeFinished((SharedPreferences) first, (String) second, (Runnable[]) third, (TimedUpgradePopup.Listener) fourth, (Activity) fifth, (AlertDialog) sixth); break;
            // The gold branch reads the fifth slot as the listener and the fourth as the
            // preferences.
            default: TimedUpgradePopup.onGoldUpgradeDone((Button) first, (Handler) second, (Runnable[]) third, (TimedUpgradePopup.Listener) fifth, (SharedPreferences) fourth, (String) sixth); break;
        }
    }

    /**
     * General constructor for kinds 0 and 2. Its parameters list the fifth slot before the fourth,
     * so callers must supply them in that order.
     */
    public MultiArgRunnable(TextView textView, Object second, Object third, Object fifth, Object fourth, Object sixth, int kind) {
        this.kind = kind;
        this.first = textView;
        this.second = second;
        this.third = third;
        this.fifth = fifth;
        this.fourth = fourth;
        this.sixth = sixth;
    }
}
