/*
 * Routes a click in ResourceTransferActivity to the send handler for mode 0 and to the cancel
 * handler for every other mode.
 */
package com.mivovex;

import android.view.View;

public final class ResourceTransferClickListener implements View.OnClickListener {
    public final int mode;
    public final ResourceTransferActivity activity;

    public ResourceTransferClickListener(ResourceTransferActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ResourceTransferActivity.onSendClick(activity, view);
                return;
            default:
                ResourceTransferActivity.onCancelClick(activity, view);
                return;
        }
    }
}
