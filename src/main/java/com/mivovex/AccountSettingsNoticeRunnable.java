/*
 * Defers a notice for the delete-account callback. When run, kind 0 passes the stored text to the
 * owner's message display, and any other kind passes it to the owner's error display.
 */
package com.mivovex;

public final class AccountSettingsNoticeRunnable implements Runnable {
    public final int kind;
    public final AccountSettingsActivity.DeleteAccountCallback owner;
    public final String text;

    public AccountSettingsNoticeRunnable(AccountSettingsActivity.DeleteAccountCallback owner, String text, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: AccountSettingsActivity.DeleteAccountCallback.showNoticeMessage(owner, text); break;
            default: AccountSettingsActivity.DeleteAccountCallback.showNoticeError(owner, text); break;
        }
    }
}
