/*
 * Acts as one adapter for nine callback interfaces, forwarding each call to a static method on the
 * screen that created it. Callers pick kind from a single numbering shared by all interfaces, and
 * each interface method handles only the kinds meant for it, sending any other value to its
 * default branch. The target is cast to the type that branch expects, so a kind paired with the
 * wrong interface or target throws ClassCastException.
 */
package com.mivovex;

import org.json.JSONObject;

public final class ResultRouter implements RoyalDialog.Action, PlayerProfileManager.Callback, PlayerProfileActivity.VillagePick, AdminRoleManager.Callback, PvpWorldManager.Callback, RoyalPlayerPicker.Callback, SeasonManager.Callback, GameServersManager.Callback, RallyPointManager.Callback {
    public final int kind;
    /**
     * Holds the receiving screen or callback; its type is implied by kind and never checked.
     */
    public final Object target;

    public ResultRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kinds 3 to 10 go to individual admin screens; any other value ends at the world kingdom
     * pending update.
     */
    @Override
    public void done(String result, boolean success, String message) {
        switch (kind) {
            case 3:
                AdminBulkRewardsActivity.postVerifyResult((AdminBulkRewardsActivity) target, result, success, message);
                return;
            case 4:
                AdminGameDesignerActivity.showVerifyError((AdminGameDesignerActivity) target, result, success, message);
                return;
            case 5:
                AdminGoldActivity.postVerifyResult((AdminGoldActivity) target, result, success, message);
                return;
            case 6:
                AdminPanelActivity.postRoleUpdate((AdminPanelActivity) target, result, success, message);
                return;
            case 7:
                AdminPlayersActivity.onRoleResult((AdminPlayersActivity) target, result, success, message);
                return;
            case 8:
                AdminPvpSettingsActivity.onVerifyResult((AdminPvpSettingsActivity) target, result, success, message);
                return;
            case 9:
                AdminServerSettingsActivity.onVerifyDone((AdminServerSettingsActivity) target, result, success, message);
                return;
            case 10:
                AdminStaffActivity.applyVerifyResult((AdminStaffActivity) target, result, success, message);
                return;
            default:
                AdminWorldKingdomActivity.onPendingUpdate((AdminWorldKingdomActivity) target, result, success, message);
                return;
        }
    }

    /**
     * Ignores kind and always targets PlayerProfileActivity, so target must be that activity
     * whenever this is used as a village pick.
     */
    @Override
    public void picked(long villageId, String name) {
        PlayerProfileActivity.forwardOpenResourcesVillage((PlayerProfileActivity) target, villageId, name);
    }

    /**
     * Kind 0 runs the alliance join failure action, 17 the market action and 18 the inbox delete;
     * any other value deletes picked reports, so target must then be a ReportsActivity.
     */
    @Override
    public void run() {
        switch (kind) {
            case 0:
                AlliancePublicActivity.JoinFailure.runConfirmedAction((AlliancePublicActivity.JoinFailure) target);
                return;
            case 17:
                MarketActivity.runConfirmedAction((MarketActivity) target);
                return;
            case 18:
                PrivateInboxActivity.runDeleteSelected((PrivateInboxActivity) target);
                return;
            default:
                ReportsActivity.runDeletePicked((ReportsActivity) target);
                return;
        }
    }

    /**
     * Kinds 14, 15, 16 and 21 go to the hall of conquerors, login, main and season winner screens;
     * every other kind posts server test results.
     */
    @Override
    public void done(JSONObject object, boolean success) {
        switch (kind) {
            case 14:
                HallOfConquerorsActivity.postHistoryLoad((HallOfConquerorsActivity) target, object, success);
                return;
            case 15:
                LoginActivity.postServerResult((LoginActivity) target, object, success);
                return;
            case 16:
                MainActivity.markJoinedFromRoute((MainActivity) target, object, success);
                return;
            case 21:
                SeasonWinnerActivity.postRender((SeasonWinnerActivity) target, object, success);
                return;
            default:
                ServerTestActivity.postResults((ServerTestActivity) target, object, success);
                return;
        }
    }

    /**
     * Like the village pick, ignores kind and always targets ComposeMessageActivity.
     */
    @Override
    public void picked(JSONObject object) {
        ComposeMessageActivity.onPlayerSelected((ComposeMessageActivity) target, object);
    }

    /**
     * Kind 1 updates the HUD identity chip avatar and 12 the attack order screen, which takes
     * message before object; all other kinds go to the rally point load.
     */
    @Override
    public void done(JSONObject object, boolean success, String message) {
        switch (kind) {
            case 1:
                GlobalResourceHud.IdentityChip.runAvatarUpdate((GlobalResourceHud.IdentityChip) target, object, success, message);
                return;
            case 12:
                AttackOrderActivity.postCallbackResult((AttackOrderActivity) target, message, object, success);
                return;
            default:
                RallyPointActivity.onLoadPosted((RallyPointActivity) target, object, success, message);
                return;
        }
    }
}
