/*
 * Adapts two callback interfaces to static handlers through one set of untyped fields whose
 * meaning depends on the constructor. The five-argument constructor takes kind 0, 1 or another
 * value and serves TimedUpgradePopup level changes, passing a building tag, a TextView and an int
 * array to a ModularCityActivity handler. The four-argument constructor sets kind 3 and serves the
 * expansion manager's done callback, handing JSON data, tag and dialog with the result to
 * WorldVillageUiFixer.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.json.JSONObject;

public final class ModularCityChangeListener implements TimedUpgradePopup.Listener, GameExpansionManager.Callback {
    public final int kind;
    public final Activity activity;
    /**
     * Holds a TextView for the level-change kinds or a JSONObject for kind 3, while payload holds
     * an int array or an AlertDialog the same way; each cast below assumes the matching
     * constructor.
     */
    public final Object data;
    public final String tag;
    public final Object payload;

    public ModularCityChangeListener(Activity activity, JSONObject data, String tag, AlertDialog payload) {
        kind = 3;
        this.activity = activity;
        this.data = data;
        this.tag = tag;
        this.payload = payload;
    }

    /**
     * Reads no kind, so it expects an instance from the four-argument constructor.
     */
    @Override
    public void done(JSONObject object, boolean success, String message) {
        JSONObject data = (JSONObject) this.data;
        AlertDialog payload = (AlertDialog) this.payload;
        WorldVillageUiFixer.postRenameResult(activity, data, tag, payload, object, success, message);
    }

    @Override
    public void onChanged(int level) {
        // Kind 0 notifies, 1 reports an update and any other value sets the level; all three pass
        // the same arguments.
        switch (kind) {
            case 0:
                {
                    ModularCityActivity activity = (ModularCityActivity) this.activity;
                    TextView data = (TextView) this.data;
                    int[] payload = (int[]) this.payload;
                    ModularCityActivity.notifyBuildingLevel(activity, tag, data, payload, level);
                    return;
                }
            case 1:
                {
                    ModularCityActivity activity = (ModularCityActivity) this.activity;
                    TextView data = (TextView) this.data;
                    int[] payload = (int[]) this.payload;
                    ModularCityActivity.onBuildingLevelUpdated(activity, tag, data, payload, level);
                    return;
                }
            default:
                {
                    ModularCityActivity activity = (ModularCityActivity) this.activity;
                    TextView data = (TextView) this.data;
                    int[] payload = (int[]) this.payload;
                    ModularCityActivity.onBuildingLevelSet(activity, tag, data, payload, level);
                    return;
                }
        }
    }

    public ModularCityChangeListener(ModularCityActivity activity, String tag, TextView data, int[] payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.tag = tag;
        this.data = data;
        this.payload = payload;
    }
}
