/*
 * Dialog button listener that hands the captured JSON payload, the dialog and the pressed button
 * index to one of two confirmation handlers on AdminCommunicationsActivity.
 */
package com.mivovex;

import android.content.DialogInterface;

import org.json.JSONObject;

public final class AdminCommunicationsDialogClickDispatcher implements DialogInterface.OnClickListener {
    public final int selector;
    public final AdminCommunicationsActivity activity;
    /**
     * Payload captured when the listener was built, forwarded unchanged to the chosen handler.
     */
    public final JSONObject data;

    public AdminCommunicationsDialogClickDispatcher(AdminCommunicationsActivity activity, JSONObject data, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (selector) {
            case 0:
                AdminCommunicationsActivity.confirmEmailCampaign(activity, data, dialog, which);
                break;
            // Any selector other than 0 confirms a broadcast.
            default:
                AdminCommunicationsActivity.confirmBroadcast(activity, data, dialog, which);
                break;
        }
    }
}
