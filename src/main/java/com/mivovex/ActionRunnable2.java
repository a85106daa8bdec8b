/*
 * Wraps static UI handler methods that need two values besides the target, so any of them can be
 * posted as one Runnable type. Four constructors fill kind, target, extra and payload in different
 * parameter orders, and one fixes the kind. run casts the values and calls one static handler.
 * Handlers differ in argument order: some take extra before payload and some payload first.
 * Several cases treat target as a plain Activity, Context, View, Button or State object instead of
 * a callback.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

// Runs one of several UI callbacks, chosen by kind, with the target and two arguments.
public final class ActionRunnable2 implements Runnable {

    /**
     * Values 0 through 28 have named cases, and any other value goes to
     * ReportsActivity.runOpenSimpleReport.
     */
    public final int kind;
    public final Object target;
    /**
     * Most cases cast this to String. Case 1 needs AdminCommunicationsActivity.Done, 8 an
     * EditText, 10 a TextView, 11 a Runnable, 20 an ArrayList, 22 an Activity, 24 an AlertDialog,
     * 26 a FrameLayout and 27 a billing.StoreItemData.
     */
    public final Object extra;
    /**
     * Most cases cast this to JSONObject. Cases 16 and 23 need a String, 9 a Button, 17 an
     * AlertDialog, 21 an Activity, 25 a Runnable, 26 a TextView, 27 a billing.StoreOffer and 28 a
     * Bitmap.
     */
    public final Object payload;

    /**
     * Takes extra before payload. If the fourth argument's static type is String, Java picks the
     * more specific constructor below instead, and the two roles swap.
     */
    public ActionRunnable2(int kind, Object target, Object extra, Object payload) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            // The cast order follows each handler's parameters, not the field order. Cases 0, 1
            // and 12 to 17 pass extra before payload, while 2 to 7, 18 and 19 pass payload first.
            case 0: AdminBulkRewardsActivity.RequestCallback.deliverOk((AdminBulkRewardsActivity.RequestCallback) target, (String) extra, (JSONObject) payload); break;
            case 1: AdminCommunicationsActivity.RequestCallback.dispatchOk((AdminCommunicationsActivity.RequestCallback) target, (AdminCommunicationsActivity.Done) extra, (JSONObject) payload); break;
            case 2: AdminGameDesignerActivity.RequestCallback.handleServerOk((AdminGameDesignerActivity.RequestCallback) target, (JSONObject) payload, (String) extra); break;
            case 3: AdminGoldActivity.RequestCallback.dispatchOk((AdminGoldActivity.RequestCallback) target, (JSONObject) payload, (String) extra); break;
            case 4: AdminPlayersActivity.RequestCallback.runOkUi((AdminPlayersActivity.RequestCallback) target, (JSONObject) payload, (String) extra); break;
            case 5: AdminPvpSettingsActivity.RequestCallback.runOkUpdate((AdminPvpSettingsActivity.RequestCallback) target, (JSONObject) payload, (String) extra); break;
            case 6: AdminServerSettingsActivity.RequestCallback.runOkUpdate((AdminServerSettingsActivity.RequestCallback) target, (JSONObject) payload, (String) extra); break;
            case 7: AdminStaffActivity.RequestCallback.handleOk((AdminStaffActivity.RequestCallback) target, (JSONObject) payload, (String) extra); break;
            case 8: AllianceActivity.MessageSendCallback.invokeSendOk((AllianceActivity.MessageSendCallback) target, (EditText) extra, (JSONObject) payload); break;
            case 9: AlliancePublicActivity.JoinFailure.updateButton((AlliancePublicActivity.JoinFailure) target, (Button) payload, (String) extra); break;
            // From here on, several cases hand target to a static method as a plain Activity,
            // Button or State, not as a callback instance.
            case 10: ArmyAccountingEnhancer.SnapshotCallback.showSummary((Activity) target, (JSONObject) payload, (TextView) extra); break;
            // This is the only case the fixed-kind constructor at the end of the class builds.
            case 11: BuildingDamageView.DamageSnapshotCallback.saveDamageState((JSONObject) payload, (Activity) target, (Runnable) extra); break;
            case 12: GameAssistantActivity.ResourcesCallback.invokeOk((GameAssistantActivity.ResourcesCallback) target, (String) extra, (JSONObject) payload); break;
            case 13: GameAssistantActivity.ArmyCallback.invokeOk((GameAssistantActivity.ArmyCallback) target, (String) extra, (JSONObject) payload); break;
            case 14: GameAssistantActivity.MarketCallback.invokeOk((GameAssistantActivity.MarketCallback) target, (String) extra, (JSONObject) payload); break;
            case 15: GameAssistantActivity.VillageCallback.invokeOk((GameAssistantActivity.VillageCallback) target, (String) extra, (JSONObject) payload); break;
            case 16: LoginActivity.AuthCallback.dispatchFail((LoginActivity.AuthCallback) target, (String) extra, (String) payload); break;
            case 17: LoginActivity.KingNameCallback.dispatchOk((LoginActivity.KingNameCallback) target, (String) extra, (AlertDialog) payload); break;
            case 18: MarketActivity.TradeCallback.handleResult((MarketActivity.TradeCallback) target, (JSONObject) payload, (String) extra); break;
            case 19: PlayerStatisticsAllianceLookupCallback.showLookupResult((PlayerStatisticsAllianceLookupCallback) target, (JSONObject) payload, (String) extra); break;
            case 20: StatisticsBannerEnhancer.DirectoryExtraCallback.applyResult((Activity) target, (ArrayList) extra, (JSONObject) payload); break;
            case 21: TimedUpgradePopup.DialogUpgradeCallback.showFailure((Button) target, (Activity) payload, (String) extra); break;
            case 22: WorldArmyPickerFixer.ArmySnapshotCallback.handleSnapshot((WorldArmyPickerFixer.State) target, (Activity) extra, (JSONObject) payload); break;
            case 23: WorldKingdomActivity.KingdomActionCallback.reportFailure((WorldKingdomActivity.KingdomActionCallback) target, (String) extra, (String) payload); break;
            case 24: WorldPvpSetTargetCallback.handleResult((WorldPvpSetTargetCallback) target, (JSONObject) payload, (AlertDialog) extra); break;
            // Cases 25 and 28 put extra first and target second, so target must be a Context or
            // View there.
            case 25: AvatarManager.fetchAvatar((String) extra, (Context) target, (Runnable) payload); break;
            case 26: FarmActivity.positionBadge((FarmActivity) target, (FrameLayout) extra, (TextView) payload); break;
            case 27: GoldStoreActivity.applyProducts((GoldStoreActivity) target, (billing.StoreItemData) extra, (billing.StoreOffer) payload); break;
            case 28: RemoteStyleAssets.deliverNamedBackground((String) extra, (View) target, (Bitmap) payload); break;
            // Also reached by any kind outside 0 to 28.
            default: ReportsActivity.runOpenSimpleReport((ReportsActivity) target, (JSONObject) payload, (String) extra); break;
        }
    }

    /**
     * Takes payload third and extra fourth. For example, new ActionRunnable2(16, cb, "a", "b")
     * selects this overload because "b" is a String. It stores payload "a" and extra "b", so run
     * calls dispatchFail(cb, "b", "a").
     */
    public ActionRunnable2(int kind, Object target, Object payload, String extra) {
        this.kind = kind;
        this.extra = extra;
        this.target = target;
        this.payload = payload;
    }

    // flag is unused
    public ActionRunnable2(Object target, Object payload, Object extra, int kind, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Fixes kind at 11, so run calls saveDamageState(payload, target, extra).
     */
    public ActionRunnable2(JSONObject payload, Activity target, Runnable extra) {
        this.kind = 11;
        this.payload = payload;
        this.target = target;
        this.extra = extra;
    }
}
