/*
 * Runnable that carries a context, a view, a text and an extra argument and, by selector, hands
 * them to LoginActivity.KingNameCallback.dispatchFail,
 * PlayerProfileAllianceActionCallback.applyButtonResult or
 * RemoteStyleAssets.loadNamedBackgroundAsync. The first constructor takes the selector explicitly;
 * the second fixes it at 2.
 */
package com.mivovex;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public final class BackgroundLoadTask implements Runnable {
    public final int selector;
    public final Object context;
    public final String text;
    public final View view;
    /**
     * Runnable for selector 0 and String for every other selector, matching the casts in run.
     */
    public final Object callback;

    /**
     * context must be an AlertDialog for 0, a PlayerProfileAllianceActionCallback for 1 and a Context
     * otherwise; view must be an EditText for 0 and a Button for 1.
     */
    public BackgroundLoadTask(Object context, TextView view, String text, Object callback, int selector) {
        this.selector = selector;
        this.context = context;
        this.view = view;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0:
                LoginActivity.KingNameCallback.dispatchFail((AlertDialog) context, (EditText) view, text, (Runnable) callback);
                break;
            case 1:
                PlayerProfileAllianceActionCallback.applyButtonResult((PlayerProfileAllianceActionCallback) context, (Button) view, text, (String) callback);
                break;
            default:
                RemoteStyleAssets.loadNamedBackgroundAsync((Context) context, text, view, (String) callback);
                break;
        }
    }

    /**
     * Shortcut for the background-load case: the selector is fixed at 2, so run reaches the
     * default branch with a Context, the text, the target view and a String.
     */
    public BackgroundLoadTask(Context context, String text, View view, String callback) {
        selector = 2;
        this.context = context;
        this.text = text;
        this.view = view;
        this.callback = callback;
    }
}
