/*
 * Lets callbacks from many screens be posted as a Runnable without a class for each: kind selects
 * a static method, and target is cast to that method's callback type before the call. Kinds 0 to
 * 28 each map to one method, and any other value goes to the private chat report-sent method. The
 * kind a caller passes must match the type of target, since a mismatch makes the cast throw
 * ClassCastException.
 */
package com.mivovex;

public final class IndexedRunnable implements Runnable {
    public final int kind;
    /**
     * Typed as Object so one field can hold any of the callback types below; run() relies on kind
     * alone to know which.
     */
    public final Object target;

    public IndexedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Default catches every unlisted value, so a new kind needs its own case placed before it.
        switch (kind) {
            // Kinds 0 to 3 rerun posted work for the academy refresh and the account settings
            // avatar delete, sign-out and avatar upload tasks.
            case 0:
                AcademyActivity.RefreshCallback.runPosted((AcademyActivity.RefreshCallback) target);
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
            // Kinds 4 to 8 deliver failures for the admin PvP, admin server, world kingdom load
            // and alliance state callbacks, except kind 7, which reports a successful world
            // kingdom save.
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
                AllianceActivity.StateLoadCallback.invokeFail((AllianceActivity.StateLoadCallback) target);
                return;
            // Kind 9 reruns the alliance id lookup and 10 the army instant-finish OK bridge.
            case 9:
                AlliancePublicActivity.AllianceIdLookupCallback.runPosted((AlliancePublicActivity.AllianceIdLookupCallback) target);
                return;
            case 10:
                ArmyActivity.InstantFinishCallback.onOkBridge((ArmyActivity.InstantFinishCallback) target);
                return;
            // Kind 11 runs the compose screen's ranking page failure handler and 12 a farm damage
            // poll tick.
            case 11:
                ComposeMessageActivity.RankingPageCallback.runFailHandler((ComposeMessageActivity.RankingPageCallback) target);
                return;
            case 12:
                FarmActivity.DamagePollTick.runPosted((FarmActivity.DamagePollTick) target);
                return;
            // Kinds 13 to 17 send a failure to five GameAssistantActivity callbacks in turn:
            // resources, army, transfer wallet, market and world kingdoms.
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
            // The one case calling an instance method; it refreshes the resource HUD directly.
            case 18:
                ((GlobalResourceHud.Hud) target).refresh();
                return;
            // Kinds 19 and 20 dispatch login profile and city snapshot failures; 21 and 22 rerun
            // the market state and offers callbacks.
            case 19:
                LoginActivity.ProfileCallback.dispatchFail((LoginActivity.ProfileCallback) target);
                return;
            case 20:
                LoginActivity.CitySnapshotCallback.dispatchFail((LoginActivity.CitySnapshotCallback) target);
                return;
            case 21:
                MarketActivity.StateCallback.runPosted((MarketActivity.StateCallback) target);
                return;
            case 22:
                MarketActivity.OffersCallback.runPosted((MarketActivity.OffersCallback) target);
                return;
            // Kind 23 refreshes city damage, 24 runs the palace requirements failure handler, 25
            // shows a join success and 26 an alliance lookup failure.
            case 23:
                ModularCityActivity.DamagePollTick.refreshAllDamage((ModularCityActivity.DamagePollTick) target);
                return;
            case 24:
                PalaceActivity.RequirementsCallback.runFailOnUi((PalaceActivity.RequirementsCallback) target);
                return;
            case 25:
                PlayerStatisticsJoinCallback.showJoinSuccess((PlayerStatisticsJoinCallback) target);
                return;
            case 26:
                PlayerStatisticsAllianceLookupCallback.showLookupFailure((PlayerStatisticsAllianceLookupCallback) target);
                return;
            // Kind 27 delivers a chat page failure and 28 reloads after a send; 29 and any other
            // value reach default and show the report-sent notice.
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
