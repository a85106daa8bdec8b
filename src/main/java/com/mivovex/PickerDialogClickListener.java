/*
 * Forwards a dialog button click, with the pressed button index, to one of three activities'
 * static handlers chosen by kind. The stored activity and target are cast to each handler's types.
 */
package com.mivovex;

import android.app.Activity;
import android.content.DialogInterface;

import org.json.JSONObject;

// Routes dialog button clicks to the owning activity, chosen by kind.
public final class PickerDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Activity activity;
    /**
     * A PlayerProfileActivity.VillagePick for kind 0, a String for kind 1, and a JSONObject for
     * any other value.
     */
    public final Object target;

    public PickerDialogClickListener(Activity activity, Object target, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog and which come straight from the framework and go on unchanged.
        switch (kind) {
            case 0: PlayerProfileActivity.forwardPickVillage((PlayerProfileActivity) activity, (PlayerProfileActivity.VillagePick) target, dialog, which); break;
            case 1: AdminPlayersActivity.onConfirmClick((AdminPlayersActivity) activity, (String) target, dialog, which); break;
            default: WorldPvpActivity.onCancelAllianceTargetClicked((WorldPvpActivity) activity, (JSONObject) target, dialog, which); break;
        }
    }
}
