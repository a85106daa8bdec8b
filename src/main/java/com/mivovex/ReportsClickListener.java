/*
 * Sends a click on the reports screen to ReportsActivity: kind 0 runs the toggle-all handler and
 * any other value the delete confirmation, each given the stored activity and clicked view.
 */
package com.mivovex;

import android.view.View;

public final class ReportsClickListener implements View.OnClickListener {
    public final int kind;
    public final ReportsActivity activity;

    public ReportsClickListener(ReportsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ReportsActivity.runToggleAll(activity, view);
                return;
            default:
                ReportsActivity.runConfirmDelete(activity, view);
                return;
        }
    }
}
