/*
 * Runnable for the private inbox. Mode 0 loads the inbox, mode 1 refreshes the badges, and every
 * other mode reloads.
 */
package com.mivovex;

public final class PrivateInboxTask implements Runnable {
    public final PrivateInboxActivity activity;
    public final int mode;
    public PrivateInboxTask(PrivateInboxActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }
    @Override public final void run() {
        switch (this.mode) {
            case 0: PrivateInboxActivity.loadInbox(this.activity); break;
            case 1: PrivateInboxActivity.refreshBadges(this.activity); break;
            default: PrivateInboxActivity.reload(this.activity); break;
        }
    }
}
