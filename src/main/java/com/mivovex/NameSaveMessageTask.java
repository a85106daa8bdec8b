/*
 * Deferred message for the name-save callback. Kind 0 shows the stored text as a result message
 * and any other kind shows it as an error, both on the held callback owner.
 */
package com.mivovex;

public final class NameSaveMessageTask implements Runnable {
    public final int kind;
    public final AccountSettingsActivity.NameSaveCallback owner;
    public final String text;

    public NameSaveMessageTask(AccountSettingsActivity.NameSaveCallback owner, String text, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: AccountSettingsActivity.NameSaveCallback.showResultMessage(owner, text); break;
            default: AccountSettingsActivity.NameSaveCallback.showErrorMessage(owner, text); break;
        }
    }
}
