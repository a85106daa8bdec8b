/*
 * Click listener for the banner options, carrying the option's text value. Mode 0 dispatches it as
 * a symbol choice, and every other mode dispatches it as a colour choice, along with the clicked
 * view.
 */
package com.mivovex;

import android.view.View;

public final class KingdomBannerClickListener implements View.OnClickListener {
    public final KingdomBannerSettingsActivity activity;
    public final String text;
    public final int mode;
    public KingdomBannerClickListener(KingdomBannerSettingsActivity activity, String text, int mode) {
        this.activity = activity;
        this.text = text;
        this.mode = mode;
    }
    @Override public final void onClick(View v) {
        switch (this.mode) {
            case 0: KingdomBannerSettingsActivity.dispatchSymbolClick(this.activity, this.text, v); break;
            default: KingdomBannerSettingsActivity.dispatchColorClick(this.activity, this.text, v); break;
        }
    }
}
