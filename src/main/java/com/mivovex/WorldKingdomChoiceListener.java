package com.mivovex;

import android.content.DialogInterface;

/**
 * Dialog button handler bound to one activity and string. Mode 0 routes to the army-or-upgrade
 * choice, and every other mode routes to the upgrade choice.
 */
public final class WorldKingdomChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final WorldKingdomActivity activity;

    public final String text;

    public WorldKingdomChoiceListener(WorldKingdomActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
        case 0:
            WorldKingdomActivity.onArmyOrUpgradeChoice(activity, text, dialog, which);
            break;
        default:
            WorldKingdomActivity.onUpgradeChoice(activity, text, dialog, which);
            break;
        }
    }
}
