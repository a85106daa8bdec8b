/*
 * Carries an index and a target into four callback interfaces. Only run() reads the mode. The
 * done, f and loaded methods each cast the target to one fixed type, whatever the mode, so
 * building the instance with the wrong target type fails only when that callback fires.
 */
package com.mivovex;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONObject;

// The target's type depends on which callback interface the instance is used through.
public final class UpgradeDialogCallback implements RoyalDialog.Action, RemoteStyleAssets.BitmapCallback, PlayerProfileManager.Callback, n5.c_2 {
    public final int mode;
    public final Object target;
    /**
     * Passed unchanged to every handler, whichever interface method is called.
     */
    public final int index;

    public UpgradeDialogCallback(int index, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.index = index;
    }

    @Override
    public void done(JSONObject object, boolean ok, String message) {
        PlayerProfileActivity.onProfileActionDone((PlayerProfileActivity) target, index, object, ok, message);
    }

    @Override
    public void f(n5.h message) {
        PushNotifications.onPushReceived((Context) target, index, message);
    }

    @Override
    public void loaded(Bitmap bitmap) {
        InteractiveWorldMapView.onIndexedTextureLoaded((InteractiveWorldMapView) target, index, bitmap);
    }

    @Override
    public void run() {
        // Mode 0 confirms an ArmyActivity dialog. Every other value confirms a
        // WorldKingdomFarmActivity tab, with the target cast to that class.
        switch (mode) {
            case 0:
                ArmyActivity.onDialogConfirmed((ArmyActivity) target, index);
                return;
            default:
                WorldKingdomFarmActivity.confirmTab((WorldKingdomFarmActivity) target, index);
                return;
        }
    }
}
