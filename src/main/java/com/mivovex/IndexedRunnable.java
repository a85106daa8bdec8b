package com.mivovex;

/**
 * One posted task type serves many owners. The kind selects the static method, and the target must
 * be exactly the type that case casts to, or run throws ClassCastException.
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public IndexedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kinds 0 to 28 are listed. Every other value falls to the report-sent case, so new kinds
        // must be inserted before the default.
        switch (kind) {
            case 0:
                AcademyActivity.RefreshCallback.runPosted((AcademyActivity.RefreshCallback) target);
                return;
            case 1:
                AccountSettingsActivity$3.runPosted((AccountSettingsActivity$3) target);
                return;
            case 2:
                AccountSettingsActivity$5.runPosted((AccountSettingsActivity$5) target);
                return;
            case 3:
                AccountSettingsActivity$6.runPosted((AccountSettingsActivity$6) target);
                return;
            case 4:
                AdminPvpSettingsActivity.RequestCallback.runFailUpdate((AdminPvpSettingsActivity.RequestCallback) target);
                return;
            case 5:
                AdminServerSettingsActivity.RequestCallback.runFailUpdate((AdminServerSettingsActivity.RequestCallback) target);
                return;
            case 6:
                AdminWorldKingdomActivity.LoadCallback.invokeFailure((AdminWorldKingdomActivity.LoadCallback) target);
                return;
            case 7:
                AdminWorldKingdomActivity.SaveCallback.invokeSaveSuccess((AdminWorldKingdomActivity.SaveCallback) target);
                return;
            case 8:
                AllianceActivity$2.invokeFail((AllianceActivity$2) target);
                return;
            case 9:
                AlliancePublicActivity.AllianceIdLookupCallback.runPosted((AlliancePublicActivity.AllianceIdLookupCallback) target);
                return;
            case 10:
                ArmyActivity.InstantFinishCallback.onOkBridge((ArmyActivity.InstantFinishCallback) target);
                return;
            case 11:
                ComposeMessageActivity.RankingPageCallback.runFailHandler((ComposeMessageActivity.RankingPageCallback) target);
                return;
            case 12:
                FarmActivity.DamagePollTick.runPosted((FarmActivity.DamagePollTick) target);
                return;
            case 13:
                GameAssistantActivity$1.invokeFail((GameAssistantActivity$1) target);
                return;
            case 14:
                GameAssistantActivity$2.invokeFail((GameAssistantActivity$2) target);
                return;
            case 15:
                GameAssistantActivity$3.invokeFail((GameAssistantActivity$3) target);
                return;
            case 16:
                GameAssistantActivity$4.invokeFail((GameAssistantActivity$4) target);
                return;
            case 17:
                GameAssistantActivity$5.invokeFail((GameAssistantActivity$5) target);
                return;
            case 18:
                ((GlobalResourceHud.Hud) target).refresh();
                return;
            case 19:
                LoginActivity$5.dispatchFail((LoginActivity$5) target);
                return;
            case 20:
                LoginActivity$6.dispatchFail((LoginActivity$6) target);
                return;
            case 21:
                MarketActivity.StateCallback.runPosted((MarketActivity.StateCallback) target);
                return;
            case 22:
                MarketActivity.OffersCallback.runPosted((MarketActivity.OffersCallback) target);
                return;
            case 23:
                ModularCityActivity.DamagePollTick.refreshAllDamage((ModularCityActivity.DamagePollTick) target);
                return;
            case 24:
                PalaceActivity.RequirementsCallback.runFailOnUi((PalaceActivity.RequirementsCallback) target);
                return;
            case 25:
                PlayerStatisticsActivity$2.showJoinSuccess((PlayerStatisticsActivity$2) target);
                return;
            case 26:
                PlayerStatisticsActivity$3.showLookupFailure((PlayerStatisticsActivity$3) target);
                return;
            case 27:
                PrivateChatActivity$1.deliverFail((PrivateChatActivity$1) target);
                return;
            case 28:
                PrivateChatActivity$3.reloadAfterSend((PrivateChatActivity$3) target);
                return;
            default:
                PrivateChatActivity$4.showReportSent((PrivateChatActivity$4) target);
                return;
        }
    }
}
