/*
 * Click listener that sends a view click to one of six static handlers across five activities,
 * chosen by mode. The three untyped slots carry each handler's arguments and are cast back in
 * onClick. The caller must therefore store the types that mode's handler expects, and pass an
 * activity of the class that mode names. Otherwise the cast throws ClassCastException at click
 * time, not at construction.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ActionClickListener implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int mode;
    public final Activity activity;
    public ActionClickListener(Activity activity, Object first, Object second, Object third, int mode) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
        this.mode = mode;
    }
    /**
     * Fixes mode 5 and stores the JSON object in third and the two strings in first and second.
     * That is the slot order the default branch of onClick reads back.
     */
    public ActionClickListener(PrivateInboxActivity activity, JSONObject otherId, String displayName, String displayId) {
        this.activity = activity;
        this.third = otherId;
        this.first = displayName;
        this.second = displayId;
        this.mode = 5;
    }
    @Override public final void onClick(View v) {
        switch (this.mode) {
            case 0: AdminServersActivity.onManageServerClick((AdminServersActivity) this.activity, (String) this.first, (String) this.second, (JSONObject) this.third, v); break;
            case 1: AllianceActivity.openMemberActions((AllianceActivity) this.activity, (String) this.first, (String) this.second, (String) this.third, v); break;
            case 2: AllianceActivity.pickRecruit((AllianceActivity) this.activity, (ArrayList<String>) this.first, (JSONObject[]) this.second, (Button) this.third, v); break;
            case 3: FarmActivity.onPlotTapped((FarmActivity) this.activity, (String) this.first, (String) this.second, (TextView) this.third, v); break;
            case 4: LoginActivity.onNameDialogConfirm((LoginActivity) this.activity, (EditText) this.first, (Runnable) this.second, (AlertDialog) this.third, v); break;
            // Any mode outside 0 to 4 lands here, not only 5. An out-of-range mode from the
            // general constructor therefore tries to open a conversation.
            default: PrivateInboxActivity.openConversation((PrivateInboxActivity) this.activity, (JSONObject) this.third, (String) this.first, (String) this.second, v); break;
        }
    }
}
