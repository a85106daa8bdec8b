/*
 * Wraps a call to one static result handler as a Runnable, capturing the receiver and the single
 * value it needs. The mode picks the handler and how target and argument are cast, so each mode
 * must be paired with matching object types when the instance is built. Most handlers take a
 * nested callback object plus either a JSONObject response or a String message. Modes 18 and 19
 * pass views instead.
 */
package com.mivovex;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

// Runs one of several callback bodies, chosen by mode, with the captured target and argument.
public final class DispatchRunnable implements Runnable {
    /**
     * Values 0 to 28 have their own cases. Every other value, negatives included, falls to the
     * GameAssistantActivity summary handler.
     */
    public final int mode;
    /**
     * Receiver handed first to the handler, cast to the type the mode requires. It is never
     * checked beforehand.
     */
    public final Object target;
    /**
     * Second value handed to the handler. Depending on mode it must be a JSONObject, a String, a
     * Button or a TextView.
     */
    public final Object argument;

    public DispatchRunnable(Object target, int mode, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Every case casts before calling, so a mismatched target or argument throws
        // ClassCastException when run() executes, not when the object is constructed. A null
        // target or argument passes the casts untouched and reaches the handler as null.
        switch (mode) {
            case 0:
                AcademyActivity.SnapshotCallback.showResponse((AcademyActivity.SnapshotCallback) target, (JSONObject) argument);
                return;
            case 1:
                AccountSettingsActivity.SignOutCallback.showMessage((AccountSettingsActivity.SignOutCallback) target, (String) argument);
                return;
            case 2:
                AccountSettingsActivity.AvatarDeleteCallback.showMessage((AccountSettingsActivity.AvatarDeleteCallback) target, (String) argument);
                return;
            case 3:
                AccountSettingsActivity.AvatarUploadCallback.showMessage((AccountSettingsActivity.AvatarUploadCallback) target, (String) argument);
                return;
            case 4:
                AdminBulkRewardsActivity.RewardCallback.showMessage((AdminBulkRewardsActivity.RewardCallback) target, (String) argument);
                return;
            case 5:
                AdminCommunicationsActivity.SendCallback.showMessage((AdminCommunicationsActivity.SendCallback) target, (String) argument);
                return;
            case 6:
                AdminGameDesignerActivity.ListCallback.showMessage((AdminGameDesignerActivity.ListCallback) target, (String) argument);
                return;
            case 7:
                AdminGoldActivity.GoldCallback.showMessage((AdminGoldActivity.GoldCallback) target, (String) argument);
                return;
            case 8:
                AdminPlayersActivity.PlayersCallback.showMessage((AdminPlayersActivity.PlayersCallback) target, (String) argument);
                return;
            case 9:
                AdminStaffActivity.ListCallback.showMessage((AdminStaffActivity.ListCallback) target, (String) argument);
                return;
            case 10:
                AdminWorldKingdomActivity.LoadCallback.invokeSuccess((AdminWorldKingdomActivity.LoadCallback) target, (JSONObject) argument);
                return;
            case 11:
                AdminWorldKingdomActivity.SaveCallback.invokeSaveFailure((AdminWorldKingdomActivity.SaveCallback) target, (String) argument);
                return;
            case 12:
                AllianceActivity.VoiceSessionListener.invokeSessionEnded((AllianceActivity.VoiceSessionListener) target, (String) argument);
                return;
            case 13:
                AllianceActivity.StateLoadCallback.invokeOk((AllianceActivity.StateLoadCallback) target, (JSONObject) argument);
                return;
            case 14:
                AllianceActivity.MessageSendCallback.invokeSendFail((AllianceActivity.MessageSendCallback) target, (String) argument);
                return;
            case 15:
                AllianceActivity.CommandCallback.invokeExecFail((AllianceActivity.CommandCallback) target, (String) argument);
                return;
            case 16:
                // Same callback as mode 15. The mode alone decides whether the argument is read
                // as a String message or as a JSONObject response.
                AllianceActivity.CommandCallback.invokeExecOk((AllianceActivity.CommandCallback) target, (JSONObject) argument);
                return;
            case 17:
                AlliancePublicActivity.LoadCallback.showResponse((AlliancePublicActivity.LoadCallback) target, (JSONObject) argument);
                return;
            case 18:
                // Here the argument is a Button rather than response data.
                AlliancePublicActivity.JoinCallback.updateButton((AlliancePublicActivity.JoinCallback) target, (Button) argument);
                return;
            case 19:
                // This is the only case whose target is a bare Activity rather than a callback
                // object, and its argument is a TextView.
                ArmyAccountingEnhancer.LabelUpdater.bindLabel((Activity) target, (TextView) argument);
                return;
            case 20:
                // ArmyActivity's load callback is split across modes 20 and 21, and
                // AttackOrderActivity's load callback across 24 and 25. GameAssistantActivity's
                // load callback uses 26 for the response and 27 for the message.
                ArmyActivity.LoadCallback.showMessage((ArmyActivity.LoadCallback) target, (String) argument);
                return;
            case 21:
                ArmyActivity.LoadCallback.showResponse((ArmyActivity.LoadCallback) target, (JSONObject) argument);
                return;
            case 22:
                ArmyActivity.TrainCallback.showMessage((ArmyActivity.TrainCallback) target, (String) argument);
                return;
            case 23:
                ArmyActivity.FinishWithGoldCallback.showMessage((ArmyActivity.FinishWithGoldCallback) target, (String) argument);
                return;
            case 24:
                AttackOrderActivity.LoadCallback.showMessage((AttackOrderActivity.LoadCallback) target, (String) argument);
                return;
            case 25:
                AttackOrderActivity.LoadCallback.showResponse((AttackOrderActivity.LoadCallback) target, (JSONObject) argument);
                return;
            case 26:
                GameAssistantActivity.LoadCallback.showResponse((GameAssistantActivity.LoadCallback) target, (JSONObject) argument);
                return;
            case 27:
                GameAssistantActivity.LoadCallback.showMessage((GameAssistantActivity.LoadCallback) target, (String) argument);
                return;
            case 28:
                GameAssistantActivity.AdviceCallback.showResponse((GameAssistantActivity.AdviceCallback) target, (JSONObject) argument);
                return;
            // Mode 29 and any unlisted value land here, so a new mode needs its own case above
            // this one.
            default:
                GameAssistantActivity.SummaryCallback.showResponse((GameAssistantActivity.SummaryCallback) target, (JSONObject) argument);
                return;
        }
    }
}
