/*
 * Forwards a click to AlliancePublicActivity, passing the stored activity, the button captured at
 * construction and the view that was clicked.
 */
package com.mivovex;

import android.view.View;
import android.widget.Button;

public final class AlliancePublicClickListener implements View.OnClickListener {
    public final int kind;
    public final AlliancePublicActivity activity;
    public final Button button;

    public AlliancePublicClickListener(AlliancePublicActivity activity, Button button, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 takes the primary handler; any other value takes the secondary one.
        switch (kind) {
            case 0:
                AlliancePublicActivity.onPrimaryButtonClick(activity, button, view);
                return;
            default:
                AlliancePublicActivity.onSecondaryButtonClick(activity, button, view);
                return;
        }
    }
}
