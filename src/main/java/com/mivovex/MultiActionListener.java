/*
 * Listener that serves three interfaces: a dialog action, an upgrade level listener and a
 * server-join callback. It reads the same two untyped slots differently for each. onChanged
 * expects a TextView and an int array. done expects two Strings. run expects a long array and a
 * JSONArray in mode 0, and two Strings otherwise. An instance only works for the interface whose
 * slot types it was built with.
 */
package com.mivovex;

import android.app.Activity;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MultiActionListener implements RoyalDialog.Action,
        TimedUpgradePopup.Listener, GameServersManager.Callback {
    public final Object first;
    public final Object second;
    // Only run() switches on mode; the other callbacks each have a single target.
    public final int mode;
    public final Activity activity;
    public MultiActionListener(Activity activity, Object first, Object second, int mode) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.mode = mode;
    }
    /**
     * Casts the activity to FarmActivity and passes the new level through with the stored text
     * view and array.
     */
    @Override
    public void onChanged(int level) {
        FarmActivity.updateLevelText((FarmActivity) activity, (TextView) first, (int[]) second, level);
    }

    /**
     * Casts the activity to ServerSelectActivity and forwards both stored strings ahead of the
     * response.
     */
    @Override
    public void done(JSONObject r, boolean ok) {
        ServerSelectActivity.postJoinResult((ServerSelectActivity) activity,
                (String) first, (String) second, r, ok);
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                AttackOrderActivity.onOrderConfirmed((AttackOrderActivity) activity, (long[]) first, (JSONArray) second);
                break;
            default:
                MarketActivity.onTradeConfirmed((MarketActivity) activity, (String) first, (String) second);
                break;
        }
    }
}
