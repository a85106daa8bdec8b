/*
 * Turns a dialog choice into a call on either the alliance member action handler or the village
 * switcher. It carries a list and two extra values captured when the dialog was built.
 */
package com.mivovex;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.Serializable;
import java.util.ArrayList;

public final class AllianceDialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    public final Activity activity;
    public final ArrayList list;
    /**
     * Typed Serializable so that one field can hold a String in mode 0 and an ArrayList in the
     * other modes.
     */
    public final Serializable first;
    public final Serializable second;

    public AllianceDialogClickListener(Activity activity, ArrayList list, Serializable first, Serializable second, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.list = list;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The casts depend on mode: mode 0 expects an AllianceActivity and two Strings, and other
        // modes expect any Activity and two ArrayLists. A mismatch throws ClassCastException on
        // click.
        switch (mode) {
            case 0:
                AllianceActivity.onMemberActionChosen((AllianceActivity) activity, list, (String) first, (String) second, dialog, which);
                return;
            default:
                VillageSwitcher.onVillageChosen(activity, list, (ArrayList) first, (ArrayList) second, dialog, which);
                return;
        }
    }
}
