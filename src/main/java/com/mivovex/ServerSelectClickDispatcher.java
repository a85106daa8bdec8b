/*
 * Click listener for ServerSelectActivity: selector 0 opens the server test and any other value
 * retries, both receiving the clicked view.
 */
package com.mivovex;

import android.view.View;

public final class ServerSelectClickDispatcher implements View.OnClickListener {
    public final int selector;
    /**
     * Activity passed to the static handler on each click.
     */
    public final ServerSelectActivity activity;

    public ServerSelectClickDispatcher(ServerSelectActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            case 0:
                ServerSelectActivity.openServerTest(activity, v);
                break;
            default:
                ServerSelectActivity.onRetryClicked(activity, v);
                break;
        }
    }
}
