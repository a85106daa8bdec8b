/*
 * TimedUpgradePopup listener that forwards each changed value, with the captured text and view, to
 * FarmActivity.updateUpgradeBadge when selector is 0, or to applyUpgradeBadge otherwise.
 */
package com.mivovex;

import android.widget.TextView;

public final class TimedUpgradeFarmListener implements TimedUpgradePopup.Listener {
    public final int selector;
    public final FarmActivity activity;
    public final String text;
    public final TextView view;

    public TimedUpgradeFarmListener(FarmActivity activity, String text, TextView view, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.text = text;
        this.view = view;
    }

    /**
     * Each call forwards its value straight through; nothing is stored between calls.
     */
    @Override
    public void onChanged(int value) {
        switch (selector) {
            case 0:
                FarmActivity.updateUpgradeBadge(activity, text, view, value);
                break;
            default:
                FarmActivity.applyUpgradeBadge(activity, text, view, value);
                break;
        }
    }
}
