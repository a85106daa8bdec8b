/*
 * One class stands in for seven callback interfaces across several screens. It stores an untyped
 * target and argument whose real types depend on the method called and, for two of them, the mode.
 * Only done(JSONObject, boolean) and run consult mode. The picked overloads and the three-argument
 * done each forward to a single handler. Each branch casts, so callers must pair the target and
 * argument types with the interface they register for.
 */
package com.mivovex;

import android.app.Activity;
import android.widget.Button;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MultiTypeCallback implements PlayerProfileActivity.VillagePick, RoyalDialog.Action, RoyalPlayerPicker.Callback, SiegeTargetPicker.Callback, GameSupportApi.Callback, GameServersManager.Callback, GameExpansionManager.Callback {
    // Selects which of the bundled callbacks this instance stands for.
    public final int mode;
    public final Object target;
    /**
     * Depending on use, holds a String, a Class, a JSONObject, a long array or a Button.
     */
    public final Object argument;

    public MultiTypeCallback(Object target, int mode, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void done(JSONObject playerJson, boolean set) {
        // Mode 5 treats target as GameAssistantActivity and argument as a String; any other mode
        // expects MainActivity and a Class for route results.
        switch (mode) {
            case 5:
                GameAssistantActivity.askOnUiThread((GameAssistantActivity) target, (String) argument, playerJson, set);
                return;
            default:
                MainActivity.postRouteResult((MainActivity) target, (Class) argument, playerJson, set);
                return;
        }
    }

    @Override
    public void picked(long playerVid, String playerName) {
        PlayerProfileActivity.forwardOpenTroops((PlayerProfileActivity) target, (String) argument, playerVid, playerName);
    }

    @Override
    public void run() {
        // Mode 1 cancels a target and mode 2 sends an invite on AllianceActivity; other modes send
        // a resource transfer, with a long array as argument.
        switch (mode) {
            case 1:
                AllianceActivity.sendTargetCancel((AllianceActivity) target, (String) argument);
                return;
            case 2:
                AllianceActivity.sendInvite((AllianceActivity) target, (JSONObject) argument);
                return;
            default:
                ResourceTransferActivity.sendTransfer((ResourceTransferActivity) target, (long[]) argument);
                return;
        }
    }

    @Override
    public void done(JSONObject payload, boolean load, String vid) {
        WorldVillageUiFixer.postFoundResult((Activity) target, (String) argument, payload, load, vid);
    }

    @Override
    public void picked(JSONArray selected) {
        AttackOrderActivity.applyPickedTargets((AttackOrderActivity) target, (long[]) argument, selected);
    }

    @Override
    public void picked(JSONObject selected) {
        // Here the roles flip: target must be a JSONObject array and argument the Button.
        AllianceActivity.selectRecruit((JSONObject[]) target, (Button) argument, selected);
    }
}
