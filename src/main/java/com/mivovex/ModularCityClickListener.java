/*
 * Forwards a click to ModularCityActivity with the stored activity and the clicked view: mode 0
 * opens the gold store, and every other mode opens the admin menu.
 */
package com.mivovex;

import android.view.View;

public final class ModularCityClickListener implements View.OnClickListener {
    public final int mode;

    public final ModularCityActivity activity;

    public ModularCityClickListener(ModularCityActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
        case 0:
            ModularCityActivity.onGoldStoreClicked(activity, view);
            break;
        // Non-zero modes of any value reach this call.
        default:
            ModularCityActivity.onAdminMenuClicked(activity, view);
            break;
        }
    }
}
