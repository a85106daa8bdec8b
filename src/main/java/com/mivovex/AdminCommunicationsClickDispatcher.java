/*
 * Routes clicks from the admin communications screen to static AdminCommunicationsActivity
 * handlers, one listener instance per button. The selector chosen when the listener is built
 * decides the handler, and the clicked view is passed through unchanged.
 */
package com.mivovex;

import android.view.View;

public final class AdminCommunicationsClickDispatcher implements View.OnClickListener {
    /**
     * Index into the nine handlers below: 0 to 7 map to fixed handlers and every other value
     * reaches onPickTxtClick.
     */
    public final int selector;
    public final AdminCommunicationsActivity activity;

    public AdminCommunicationsClickDispatcher(AdminCommunicationsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            case 0:
                AdminCommunicationsActivity.onCreateEmailClick(activity, v);
                break;
            case 1:
                AdminCommunicationsActivity.onBroadcastClick(activity, v);
                break;
            case 2:
                AdminCommunicationsActivity.onRefreshClick(activity, v);
                break;
            case 3:
                AdminCommunicationsActivity.onBackClick(activity, v);
                break;
            case 4:
                AdminCommunicationsActivity.onSearchEmailsClick(activity, v);
                break;
            case 5:
                AdminCommunicationsActivity.onPrevPageClick(activity, v);
                break;
            case 6:
                AdminCommunicationsActivity.onNextPageClick(activity, v);
                break;
            case 7:
                AdminCommunicationsActivity.onImportManualClick(activity, v);
                break;
            // Default also catches any unlisted value, so an out-of-range selector reaches
            // onPickTxtClick instead of throwing.
            default:
                AdminCommunicationsActivity.onPickTxtClick(activity, v);
                break;
        }
    }
}
