/*
 * Runs a server join result or a village rename result, with the kind fixed by which constructor
 * built the object. The shared fields hold different types for each kind.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;

import org.json.JSONObject;

// Runs a server join result or a rename result, chosen by the constructor used.
public final class ServerSelectRunnable implements Runnable {

    public final int kind;
    public final Activity activity;
    public final boolean flag;
    public final JSONObject data;
    public final String text;
    /**
     * A String for kind 0 and an AlertDialog for kind 1. Each constructor sets the type its kind
     * expects, so the cast in run matches.
     */
    public final Object dialog;

    /**
     * The second String parameter is stored as dialog, and run passes it back to onJoinResult as a
     * String.
     */
    public ServerSelectRunnable(ServerSelectActivity activity, String text, String dialog, JSONObject data, boolean flag) {
        this.kind = 0;
        this.activity = activity;
        this.flag = flag;
        this.data = data;
        this.text = text;
        this.dialog = dialog;
    }

    public ServerSelectRunnable(boolean flag, Activity activity, JSONObject data, String text, AlertDialog dialog) {
        this.kind = 1;
        this.flag = flag;
        this.activity = activity;
        this.data = data;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: ServerSelectActivity.onJoinResult((ServerSelectActivity) this.activity, text, (String) this.dialog, data, flag); break;
            default: WorldVillageUiFixer.onRenameFinished(flag, this.activity, data, text, (AlertDialog) this.dialog); break;
        }
    }
}
