/*
 * Holds a single target object. When run, it casts the target to the class implied by kind and
 * invokes one argument-free action on it, covering failure and success UI updates, polling ticks,
 * rendering, navigation and view ordering across many screens. Because the target field is
 * untyped, a mismatched kind and target pair throws ClassCastException only when run() executes,
 * not when the object is built.
 */
package com.mivovex;

import android.widget.LinearLayout;

public final class MultiTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * Kinds 0 to 20 reach a specific branch; any other value treats the target as a Kotlin
     * Function0.
     */
    public MultiTaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: PrivateInboxActivity.InboxCallback.deliverFail((PrivateInboxActivity.InboxCallback) target); break;
            case 1: PrivateInboxActivity.ReportsCallback.deliverFail((PrivateInboxActivity.ReportsCallback) target); break;
            case 2: ReportsActivity.ReportsCallback.runFailUpdate((ReportsActivity.ReportsCallback) target); break;
            case 3: ResourceTransferActivity.WalletCallback.invokeFailUi((ResourceTransferActivity.WalletCallback) target); break;
            case 4: ResourceTransferActivity.SendCallback.handleOkRefresh((ResourceTransferActivity.SendCallback) target); break;
            case 5: SmartSync.Poller.Tick.onPollTick((SmartSync.Poller.Tick) target); break;
            case 6: ThreatAlertBar.BattleWidget.pulseIcon((ThreatAlertBar.BattleWidget) target); break;
            case 7: WorldKingdomActivity.RecallMarchCallback.reportOk((WorldKingdomActivity.RecallMarchCallback) target); break;
            case 8: WorldKingdomFarmActivity.StatusCallback.reportFailure((WorldKingdomFarmActivity.StatusCallback) target); break;
            case 9: WorldPvpAllianceTargetsCallback.deliverUiResult((WorldPvpAllianceTargetsCallback) target); break;
            case 10: WorldPvpArmyCallback.applyUiResult((WorldPvpArmyCallback) target); break;
            case 11: WorldPvpActivity$8.finishUiResult((WorldPvpActivity$8) target); break;
            case 12: AdminCommunicationsActivity.onTxtReadFailed((AdminCommunicationsActivity) target); break;
            // Kinds 13, 19 and 20 call instance methods on the target directly rather than a
            // static handler.
            case 13: ((SoundManager) target).attack(); break;
            case 14: GoldStoreActivity.renderStoreOnUi((GoldStoreActivity) target); break;
            case 15: LaunchActivity.launchNext((LaunchActivity) target); break;
            case 16: MarketActivity.refreshMarketOnUi((MarketActivity) target); break;
            case 17: RallyPointActivity.onAutoRefresh((RallyPointActivity) target); break;
            case 18: ReportsActivity.runRender((ReportsActivity) target); break;
            case 19: ((ResourceTransferActivity) target).finish(); break;
            case 20: ((LinearLayout) target).bringToFront(); break;
            // Only the runtime class is checked by this cast; the Function0 type argument is not.
            default: VoiceChatManager.runAction((kotlin.jvm.functions.Function0) target); break;
        }
    }
}
