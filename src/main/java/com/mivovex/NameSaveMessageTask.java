package com.mivovex;

public final class NameSaveMessageTask implements Runnable {
    public final int kind;
    public final AccountSettingsActivity$2 owner;
    public final String text;

    public NameSaveMessageTask(AccountSettingsActivity$2 owner, String text, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        // The text goes unchanged to either handler. Kind 0 shows it as a result; every other
        // value shows it as an error.
        switch (kind) {
            case 0: AccountSettingsActivity$2.showResultMessage(owner, text); break;
            default: AccountSettingsActivity$2.showErrorMessage(owner, text); break;
        }
    }
}
