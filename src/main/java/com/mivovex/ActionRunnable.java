/*
 * Wraps a fixed set of static UI handler methods as a Runnable, so one class can be posted as a
 * task for any of them. The constructor stores a kind code, a target and one argument, and run
 * casts both values to the types the chosen case needs before calling a static method on a nested
 * callback or listener class. Failure handlers get a String, result handlers a JSONObject, and
 * case 23 gets a Button.
 */
package com.mivovex;

import android.widget.Button;

import org.json.JSONObject;

// Runs one of several UI callbacks, chosen by kind, with the target and a single argument.
public final class ActionRunnable implements Runnable {

    /**
     * Picks the branch in run. Values 0 through 28 each have a named case, and any other value,
     * such as 29 or -1, falls to the default branch and reports a private chat report failure.
     */
    public final int kind;
    /**
     * Passed as the first argument to the handler. Its runtime type must match the class cast in
     * the chosen case, or run throws ClassCastException.
     */
    public final Object target;
    /**
     * Must match the kind: a String for failure cases, a JSONObject for result cases, a Button for
     * case 23. A null value passes any of these casts unchanged.
     */
    public final Object argument;

    /**
     * The fields are final, so the handler and its values are fixed here, and calling run more
     * than once repeats the same call.
     */
    public ActionRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Each case casts and then breaks, so exactly one handler runs per call.
        switch (kind) {
            case 0: GameAssistantActivity.VillageCallback.invokeFail((GameAssistantActivity.VillageCallback) target, (String) argument); break;
            case 1: GameAssistantActivity.RankCallback.invokeFail((GameAssistantActivity.RankCallback) target, (String) argument); break;
            case 2: GameAssistantActivity.RankCallback.invokeOk((GameAssistantActivity.RankCallback) target, (JSONObject) argument); break;
            case 3: GameAssistantActivity.TribeCallback.forwardFail((GameAssistantActivity.TribeCallback) target, (String) argument); break;
            case 4: GameAssistantActivity.TribeCallback.forwardOk((GameAssistantActivity.TribeCallback) target, (JSONObject) argument); break;
            case 5: GameAssistantActivity.GoldCallback.forwardFail((GameAssistantActivity.GoldCallback) target, (String) argument); break;
            case 6: GameAssistantActivity.GoldCallback.forwardOk((GameAssistantActivity.GoldCallback) target, (JSONObject) argument); break;
            case 7: GoldStoreActivity$3.handleMessage((GoldStoreActivity$3) target, (String) argument); break;
            case 8: GoldStoreActivity$5.handleMessage((GoldStoreActivity$5) target, (String) argument); break;
            case 9: GoldTransferActivity.WalletCallback.onTransferFailedStub((GoldTransferActivity.WalletCallback) target, (String) argument); break;
            case 10: GoldTransferActivity.WalletCallback.onStateLoaded((GoldTransferActivity.WalletCallback) target, (JSONObject) argument); break;
            case 11: GoldTransferActivity.SearchCallback.onSearchFailed((GoldTransferActivity.SearchCallback) target, (String) argument); break;
            case 12: GoldTransferActivity.SearchCallback.onSearchLoaded((GoldTransferActivity.SearchCallback) target, (JSONObject) argument); break;
            case 13: GoldTransferActivity.TransferCallback.onTransferOk((GoldTransferActivity.TransferCallback) target, (JSONObject) argument); break;
            case 14: GoldTransferActivity.TransferCallback.onTransferFailed((GoldTransferActivity.TransferCallback) target, (String) argument); break;
            case 15: InteractiveWorldMapView.KingdomStateCallback.dispatchKingdomState((InteractiveWorldMapView.KingdomStateCallback) target, (JSONObject) argument); break;
            case 16: LoginActivity.AuthCallback.dispatchOk((LoginActivity.AuthCallback) target, (String) argument); break;
            case 17: LoginActivity.ProfileCallback.dispatchOk((LoginActivity.ProfileCallback) target, (JSONObject) argument); break;
            case 18: LoginActivity.CitySnapshotCallback.dispatchOk((LoginActivity.CitySnapshotCallback) target, (JSONObject) argument); break;
            case 19: MarketActivity.StateCallback.handleResult((MarketActivity.StateCallback) target, (JSONObject) argument); break;
            case 20: MarketActivity.TradeCallback.handleMessage((MarketActivity.TradeCallback) target, (String) argument); break;
            case 21: MarketActivity.OffersCallback.handleMessage((MarketActivity.OffersCallback) target, (String) argument); break;
            case 22: PalaceActivity.RequirementsCallback.runOkOnUi((PalaceActivity.RequirementsCallback) target, (JSONObject) argument); break;
            case 23: PlayerProfileAllianceActionCallback.updateButton((PlayerProfileAllianceActionCallback) target, (Button) argument); break;
            case 24: PlayerStatisticsRankingCallback.showFailure((PlayerStatisticsRankingCallback) target, (String) argument); break;
            case 25: PlayerStatisticsRankingCallback.showResult((PlayerStatisticsRankingCallback) target, (JSONObject) argument); break;
            case 26: PlayerStatisticsJoinCallback.showJoinFailure((PlayerStatisticsJoinCallback) target, (String) argument); break;
            case 27: PrivateChatActivity.SendCallback.showSendSuccess((PrivateChatActivity.SendCallback) target, (JSONObject) argument); break;
            case 28: PrivateChatActivity.SendCallback.showSendFailure((PrivateChatActivity.SendCallback) target, (String) argument); break;
            // Reached by kind 29 and by every value outside 0 to 28.
            default: PrivateChatActivity.ReportCallback.showReportFailure((PrivateChatActivity.ReportCallback) target, (String) argument); break;
        }
    }
}
