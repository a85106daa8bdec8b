/*
 * Carries a boolean outcome, such as a permission check result, back to the admin or settings
 * screen that asked for it, as a Runnable that can run later. Mode chooses among eleven screens.
 * Each case casts the stored activity to that screen's class and hands it the flag.
 */
package com.mivovex;

import android.app.Activity;

public final class AdminSettingsTask implements Runnable {
    public final int mode;
    public final Activity activity;
    /**
     * Handed to the chosen handler unchanged; what true or false means is up to that handler.
     */
    public final boolean flag;

    public AdminSettingsTask(Activity activity, boolean flag, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Mode and activity type must agree: mode 3 with an AdminGoldActivity reaches
        // checkGoldPermission, but mode 3 with any other activity fails the cast. Every value
        // above 9 or below 0 lands on NotificationSettingsActivity.
        switch (mode) {
            case 0:
                AdminBulkRewardsActivity.permissionChecked((AdminBulkRewardsActivity) activity, flag);
                return;
            case 1:
                AdminCommunicationsActivity.onPermissionChecked((AdminCommunicationsActivity) activity, flag);
                return;
            case 2:
                AdminGameDesignerActivity.onPermissionResult((AdminGameDesignerActivity) activity, flag);
                return;
            case 3:
                AdminGoldActivity.checkGoldPermission((AdminGoldActivity) activity, flag);
                return;
            case 4:
                AdminPlayersActivity.onPermissionChecked((AdminPlayersActivity) activity, flag);
                return;
            case 5:
                AdminPvpSettingsActivity.onPermissionChecked((AdminPvpSettingsActivity) activity, flag);
                return;
            case 6:
                AdminSeasonActivity.handlePermissionStatus((AdminSeasonActivity) activity, flag);
                return;
            case 7:
                AdminServerSettingsActivity.onPermissionChecked((AdminServerSettingsActivity) activity, flag);
                return;
            case 8:
                AdminWorldKingdomActivity.onAdminCheckResult((AdminWorldKingdomActivity) activity, flag);
                return;
            case 9:
                KingdomBannerSettingsActivity.onSetResult((KingdomBannerSettingsActivity) activity, flag);
                return;
            default:
                NotificationSettingsActivity.showSaveResult((NotificationSettingsActivity) activity, flag);
                return;
        }
    }
}
