/*
 * Runs one of two label operations on a captured TextView. Mode 0 updates the label, and any other
 * value resets it.
 */
package com.mivovex;

import android.widget.TextView;

public final class ArmyAccountingRunnable implements Runnable {
    public final int mode;
    public final TextView view;

    public ArmyAccountingRunnable(TextView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ArmyAccountingEnhancer.LabelUpdater.updateLabel(view);
                return;
            default:
                ArmyAccountingEnhancer.LabelUpdater.resetLabel(view);
                return;
        }
    }
}
