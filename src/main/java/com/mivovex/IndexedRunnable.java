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
                AcademyActivity$1.runPosted((AcademyActivity$1) target);
                return;
            case 1:
                AccountSettingsActivity.AvatarDeletedTask.runPosted((AccountSettingsActivity.AvatarDeletedTask) target);
                return;
            case 2:
                AccountSettingsActivity.SignOutAfterDelete.runPosted((AccountSettingsActivity.SignOutAfterDelete) target);
                return;
            case 3:
                AccountSettingsActivity.AvatarUploadTask.runPosted((AccountSettingsActivity.AvatarUploadTask) target);
                return;
            case 4:
                AdminPvpSettingsActivity$1.runFailUpdate((AdminPvpSettingsActivity$1) target);
                return;
            case 5:
                AdminServerSettingsActivity$1.runFailUpdate((AdminServerSettingsActivity$1) target);
                return;
            case 6:
                AdminWorldKingdomActivity$1.invokeFailure((AdminWorldKingdomActivity$1) target);
                return;
            case 7:
                AdminWorldKingdomActivity$2.invokeSaveSuccess((AdminWorldKingdomActivity$2) target);
                return;
            case 8:
                AllianceActivity.StateLoadCallback.invokeFail((AllianceActivity.StateLoadCallback) target);
                return;
            case 9:
                AlliancePublicActivity$1.runPosted((AlliancePublicActivity$1) target);
                return;
            case 10:
                ArmyActivity$4.onOkBridge((ArmyActivity$4) target);
                return;
            case 11:
                ComposeMessageActivity$1.runFailHandler((ComposeMessageActivity$1) target);
                return;
            case 12:
                FarmActivity$1.runPosted((FarmActivity$1) target);
                return;
            case 13:
                GameAssistantActivity.ResourcesCallback.invokeFail((GameAssistantActivity.ResourcesCallback) target);
                return;
            case 14:
                GameAssistantActivity.ArmyCallback.invokeFail((GameAssistantActivity.ArmyCallback) target);
                return;
            case 15:
                GameAssistantActivity.TransferWalletCallback.invokeFail((GameAssistantActivity.TransferWalletCallback) target);
                return;
            case 16:
                GameAssistantActivity.MarketCallback.invokeFail((GameAssistantActivity.MarketCallback) target);
                return;
            case 17:
                GameAssistantActivity.WorldKingdomsCallback.invokeFail((GameAssistantActivity.WorldKingdomsCallback) target);
                return;
            case 18:
                ((GlobalResourceHud.Hud) target).refresh();
                return;
            case 19:
                LoginActivity.ProfileCallback.dispatchFail((LoginActivity.ProfileCallback) target);
                return;
            case 20:
                LoginActivity.CitySnapshotCallback.dispatchFail((LoginActivity.CitySnapshotCallback) target);
                return;
            case 21:
                MarketActivity$3.runPosted((MarketActivity$3) target);
                return;
            case 22:
                MarketActivity$5.runPosted((MarketActivity$5) target);
                return;
            case 23:
                ModularCityActivity$1.refreshAllDamage((ModularCityActivity$1) target);
                return;
            case 24:
                PalaceActivity$1.runFailOnUi((PalaceActivity$1) target);
                return;
            case 25:
                PlayerStatisticsJoinCallback.showJoinSuccess((PlayerStatisticsJoinCallback) target);
                return;
            case 26:
                PlayerStatisticsAllianceLookupCallback.showLookupFailure((PlayerStatisticsAllianceLookupCallback) target);
                return;
            case 27:
                PrivateChatActivity.ChatPageCallback.deliverFail((PrivateChatActivity.ChatPageCallback) target);
                return;
            case 28:
                PrivateChatActivity.SendCallback.reloadAfterSend((PrivateChatActivity.SendCallback) target);
                return;
            default:
                PrivateChatActivity.ReportCallback.showReportSent((PrivateChatActivity.ReportCallback) target);
                return;
        }
    }
}
