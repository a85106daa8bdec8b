/*
 * Runnable that holds one deferred call, chosen by mode from twenty-nine numbered cases plus a
 * default. Most cases hand a network callback's success or failure payload to its static handler.
 * Others run a single UI step such as loading a file, applying a status or focusing a field. Both
 * fields are untyped and are cast back only when run() executes. A mismatch between mode and
 * stored types therefore surfaces as a ClassCastException on whatever thread runs the task, not
 * where it was built.
 */
package com.mivovex;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

public final class ActivityActionTask implements Runnable {
    public final Object target;
    public final Object argument;
    public final int mode;
    /**
     * The parameter order is target, mode, argument, while the field order differs. Callers must
     * pass the receiver or owner first and the payload last.
     */
    public ActivityActionTask(Object target, int mode, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }
    @Override public final void run() {
        // Modes above 28 and negative modes fall through to the default, which treats target as a
        // View and argument as a Runnable.
        switch (mode) {
            // In most cases target is the callback or activity and argument is the JSONObject
            // result or String error. Case 8 swaps the roles: target holds the
            // WorldArmyPickerFixer.State and argument holds the Activity, and the handler takes
            // them activity-first. Case 7 needs a WorldPvpActivity target and a State argument.
            // Case 6 casts target to ErrorListener, not to the FinishWithGoldCallback whose method
            // it calls.
            case 0: PrivateInboxActivity.InboxCallback.deliverOk((PrivateInboxActivity.InboxCallback) this.target, (JSONObject) this.argument); break;   case 1: PrivateInboxActivity.ReportsCallback.deliverOk((PrivateInboxActivity.ReportsCallback) this.target, (JSONObject) this.argument); break;   case 2: ReportsActivity.ReportsCallback.runOkUpdate((ReportsActivity.ReportsCallback) this.target, (JSONObject) this.argument); break;   case 3: ResourceTransferActivity.WalletCallback.invokeOkUi((ResourceTransferActivity.WalletCallback) this.target, (JSONObject) this.argument); break;   case 4: ResourceTransferActivity.SendCallback.handleFail((ResourceTransferActivity.SendCallback) this.target, (String) this.argument); break;   case 5: ResourceTransferActivity.SendCallback.handleOk((ResourceTransferActivity.SendCallback) this.target, (JSONObject) this.argument); break;   case 6: TimedUpgradePopup.FinishWithGoldCallback.reportError((TimedUpgradePopup.ErrorListener) this.target, (String) this.argument); break;   case 7: WorldArmyPickerFixer.applyState((WorldPvpActivity) this.target, (WorldArmyPickerFixer.State) this.argument); break;   case 8: { WorldArmyPickerFixer.State state = (WorldArmyPickerFixer.State) this.target; WorldArmyPickerFixer.ArmySnapshotCallback.handleFailure((Activity) this.argument, state); break; }   case 9: WorldKingdomActivity.RecallMarchCallback.reportFailure((WorldKingdomActivity.RecallMarchCallback) this.target, (String) this.argument); break;   case 10: WorldKingdomFarmActivity.KingdomUpgradeCallback.reportFailure((WorldKingdomFarmActivity.KingdomUpgradeCallback) this.target, (String) this.argument); break;   case 11: WorldKingdomFarmActivity.KingdomUpgradeCallback.reportSuccess((WorldKingdomFarmActivity.KingdomUpgradeCallback) this.target, (JSONObject) this.argument); break;   case 12: WorldKingdomFarmActivity.StatusCallback.reportSuccess((WorldKingdomFarmActivity.StatusCallback) this.target, (JSONObject) this.argument); break;   case 13: WorldPvpAllianceTargetsCallback.handleSuccess((WorldPvpAllianceTargetsCallback) this.target, (JSONObject) this.argument); break;   case 14: WorldPvpSetTargetCallback.handleFailure((WorldPvpSetTargetCallback) this.target, (String) this.argument); break;   case 15: WorldPvpCancelTargetCallback.handleSuccess((WorldPvpCancelTargetCallback) this.target, (JSONObject) this.argument); break;   case 16: WorldPvpCancelTargetCallback.handleFailure((WorldPvpCancelTargetCallback) this.target, (String) this.argument); break;   case 17: WorldPvpArmyCallback.handleSuccess((WorldPvpArmyCallback) this.target, (JSONObject) this.argument); break;   case 18: WorldPvpGoldCallback.handleSuccess((WorldPvpGoldCallback) this.target, (JSONObject) this.argument); break;   case 19: WorldPvpActivity$9.handleFailure((WorldPvpActivity$9) this.target, (String) this.argument); break;   case 20: AccountSettingsActivity.uploadAvatarFor((AccountSettingsActivity) this.target, (Uri) this.argument); break;   case 21: AdminCommunicationsActivity.readTxtFile((AdminCommunicationsActivity) this.target, (Uri) this.argument); break;   case 22: AdminCommunicationsActivity.onTxtLoaded((AdminCommunicationsActivity) this.target, (String) this.argument); break;   case 23: ComposeMessageActivity.onKeepVisibleClicked((ComposeMessageActivity) this.target, (View) this.argument); break;   case 24: GameApplication.installChrome((GameApplication) this.target, (Activity) this.argument); break;   case 25: GoldStoreActivity.applyStatus((GoldStoreActivity) this.target, (String) this.argument); break;   case 26: KingdomLayoutPolisher.polish((Activity) this.target, (FrameLayout) this.argument); break;   case 27: LoginActivity.focusNameField((LoginActivity) this.target, (EditText) this.argument); break;   case 28: ModularCityActivity.updateSideMenuToggle((ModularCityActivity) this.target, (TextView) this.argument); break;   default: PlayerProfileActivity.forwardActionRelease((View) this.target, (Runnable) this.argument); break;
        }
    }
}
