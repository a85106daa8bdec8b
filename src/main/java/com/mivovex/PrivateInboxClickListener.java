/*
 * Routes a click in PrivateInboxActivity to one of seven static handlers, chosen by the mode
 * captured with the activity.
 */
package com.mivovex;

import android.view.View;

public final class PrivateInboxClickListener implements View.OnClickListener {
    public final int mode;
    public final PrivateInboxActivity activity;

    public PrivateInboxClickListener(PrivateInboxActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 to 5 map to copy identity, large action, placement debug, toolbar, placement
        // debug close and find name. Mode 6 and every other value act as back.
        switch (mode) {
            case 0:
                PrivateInboxActivity.onCopyIdentityClick(activity, view);
                return;
            case 1:
                PrivateInboxActivity.onLargeActionClick(activity, view);
                return;
            case 2:
                PrivateInboxActivity.onPlacementDebugClick(activity, view);
                return;
            case 3:
                PrivateInboxActivity.onToolbarClick(activity, view);
                return;
            case 4:
                PrivateInboxActivity.onPlacementDebugCloseClick(activity, view);
                return;
            case 5:
                PrivateInboxActivity.onFindNameClick(activity, view);
                return;
            default:
                PrivateInboxActivity.onBackClick(activity, view);
                return;
        }
    }
}
