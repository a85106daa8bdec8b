/*
 * Lets one listener class stand in for many click handlers across activities and dialogs. The mode
 * picks the handler and fixes the types that first, second and third must have. A click passes all
 * three, plus the clicked view last, to a static method.
 */
package com.mivovex;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;

// Routes a click to the handler chosen by mode, passing the three captured values.
public final class MultiArgClickListener implements View.OnClickListener {
    /**
     * Values 0 to 12 have their own cases. Any other value, negatives included, runs the
     * WorldPvpActivity panel toggle.
     */
    public final int mode;
    /**
     * Usually the owning activity, but mode 5 expects a Button and mode 10 a
     * RoyalPlayerPicker.Callback.
     */
    public final Object first;
    public final Object second;
    /**
     * Often an AlertDialog or a String, but modes 2, 12 and 13 expect an ArrayList, a Callable and
     * an ImageButton respectively.
     */
    public final Object third;

    public MultiArgClickListener(int mode, Object first, Object second, Object third) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        // The casts happen only on click, so building the listener with types that do not match
        // its mode fails with ClassCastException at that point rather than at construction.
        switch (mode) {
            case 0:
                AccountSettingsActivity.onResultDialogSubmit((AccountSettingsActivity) first, (EditText) second, (AlertDialog) third, view);
                return;
            case 1:
                AllianceActivity.onApplicationClick((AllianceActivity) first, (JSONObject) second, (String) third, view);
                return;
            case 2:
                // The list is cast raw, so its element type is not checked here.
                AllianceActivity.onApplicationRoleClick((AllianceActivity) first, (Spinner) second, (ArrayList) third, view);
                return;
            case 3:
                AllianceActivity.onInboxSendClick((AllianceActivity) first, (EditText) second, (EditText) third, view);
                return;
            case 4:
                GoldTransferActivity.onHistoryClick((GoldTransferActivity) first, (String) second, (String) third, view);
                return;
            case 5:
                MandatoryBroadcastManager.onAcknowledgeClick((Button) first, (String) second, (AlertDialog) third, view);
                return;
            case 6:
                PlayerProfileActivity.onParticipationClick((PlayerProfileActivity) first, (String) second, (String) third, view);
                return;
            case 7:
                PlayerStatisticsActivity.onStatisticsClick((PlayerStatisticsActivity) first, (JSONObject) second, (String) third, view);
                return;
            case 8:
                // The second value must be an array of EditText fields, not a single field.
                RallyPointActivity.onCommandSubmitClick((RallyPointActivity) first, (EditText[]) second, (JSONObject) third, view);
                return;
            case 9:
                ReportsActivity.onMapClick((ReportsActivity) first, (JSONObject) second, (String) third, view);
                return;
            case 10:
                RoyalPlayerPicker.onPlayerPicked((RoyalPlayerPicker.Callback) first, (JSONObject) second, (AlertDialog) third, view);
                return;
            case 11:
                ServerSelectActivity.onServerClick((ServerSelectActivity) first, (String) second, (String) third, view);
                return;
            case 12:
                // The Callable is passed along uncalled. Whether and when it runs is left to the
                // handler.
                WorldPvpActivity.onResetPointsConfirm((WorldPvpActivity) first, (EditText) second, (Callable) third, view);
                return;
            default:
                WorldPvpActivity.onTogglePanelClick((WorldPvpActivity) first, (LinearLayout) second, (ImageButton) third, view);
                return;
        }
    }
}
