package com.mivovex;

import android.widget.Button;

import org.json.JSONObject;

// Runs one of several UI callbacks, chosen by kind, with the target and a single argument.
public final class ActionRunnable implements Runnable {

    /**
     * Selects the callback in run(). Values 0 to 28 each name one case, and every other value,
     * negative ones included, runs the report failure case.
     */
    public final int kind;
    /**
     * Must be the type the chosen case casts to, or run() throws ClassCastException.
     */
    public final Object target;
    /**
     * Usually a String or a JSONObject, but kind 23 takes a Button. A null passes every cast and
     * reaches the callback as null.
     */
    public final Object argument;

    /**
     * Target comes before kind here, while ActionRunnable2 takes kind first.
     */
    public ActionRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Check the cast of the case you pick. Most failure callbacks take a String and most
        // success callbacks a JSONObject, but kind 16 passes a String to a success callback.
        switch (kind) {
            case 0: GameAssistantActivity$6.invokeFail((GameAssistantActivity$6) target, (String) argument); break;
            case 1: GameAssistantActivity$7.invokeFail((GameAssistantActivity$7) target, (String) argument); break;
            case 2: GameAssistantActivity$7.invokeOk((GameAssistantActivity$7) target, (JSONObject) argument); break;
            case 3: GameAssistantActivity$8.forwardFail((GameAssistantActivity$8) target, (String) argument); break;
            case 4: GameAssistantActivity$8.forwardOk((GameAssistantActivity$8) target, (JSONObject) argument); break;
            case 5: GameAssistantActivity$9.forwardFail((GameAssistantActivity$9) target, (String) argument); break;
            case 6: GameAssistantActivity$9.forwardOk((GameAssistantActivity$9) target, (JSONObject) argument); break;
            case 7: GoldStoreActivity$3.handleMessage((GoldStoreActivity$3) target, (String) argument); break;
            case 8: GoldStoreActivity$5.handleMessage((GoldStoreActivity$5) target, (String) argument); break;
            case 9: GoldTransferActivity.WalletCallback.onTransferFailedStub((GoldTransferActivity.WalletCallback) target, (String) argument); break;
            case 10: GoldTransferActivity.WalletCallback.onStateLoaded((GoldTransferActivity.WalletCallback) target, (JSONObject) argument); break;
            case 11: GoldTransferActivity.SearchCallback.onSearchFailed((GoldTransferActivity.SearchCallback) target, (String) argument); break;
            case 12: GoldTransferActivity.SearchCallback.onSearchLoaded((GoldTransferActivity.SearchCallback) target, (JSONObject) argument); break;
            case 13: GoldTransferActivity.TransferCallback.onTransferOk((GoldTransferActivity.TransferCallback) target, (JSONObject) argument); break;
            case 14: GoldTransferActivity.TransferCallback.onTransferFailed((GoldTransferActivity.TransferCallback) target, (String) argument); break;
            case 15: InteractiveWorldMapView$1$1.dispatchKingdomState((InteractiveWorldMapView$1$1) target, (JSONObject) argument); break;
            case 16: LoginActivity$1.dispatchOk((LoginActivity$1) target, (String) argument); break;
            case 17: LoginActivity$5.dispatchOk((LoginActivity$5) target, (JSONObject) argument); break;
            case 18: LoginActivity$6.dispatchOk((LoginActivity$6) target, (JSONObject) argument); break;
            case 19: MarketActivity.StateCallback.handleResult((MarketActivity.StateCallback) target, (JSONObject) argument); break;
            case 20: MarketActivity.TradeCallback.handleMessage((MarketActivity.TradeCallback) target, (String) argument); break;
            case 21: MarketActivity.OffersCallback.handleMessage((MarketActivity.OffersCallback) target, (String) argument); break;
            case 22: PalaceActivity.RequirementsCallback.runOkOnUi((PalaceActivity.RequirementsCallback) target, (JSONObject) argument); break;
            case 23: PlayerProfileActivity$2.updateButton((PlayerProfileActivity$2) target, (Button) argument); break;
            case 24: PlayerStatisticsActivity$1.showFailure((PlayerStatisticsActivity$1) target, (String) argument); break;
            case 25: PlayerStatisticsActivity$1.showResult((PlayerStatisticsActivity$1) target, (JSONObject) argument); break;
            case 26: PlayerStatisticsActivity$2.showJoinFailure((PlayerStatisticsActivity$2) target, (String) argument); break;
            case 27: PrivateChatActivity$3.showSendSuccess((PrivateChatActivity$3) target, (JSONObject) argument); break;
            case 28: PrivateChatActivity$3.showSendFailure((PrivateChatActivity$3) target, (String) argument); break;
            // Reached by kind 29 and by any value outside 0 to 28.
            default: PrivateChatActivity$4.showReportFailure((PrivateChatActivity$4) target, (String) argument); break;
        }
    }
}
