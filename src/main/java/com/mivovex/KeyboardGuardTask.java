/*
 * Runnable for keyboard handling on an input field. Mode 0 shows the keyboard now, and every other
 * mode asks KeyboardInputGuard to keep it visible later.
 */
package com.mivovex;

import android.widget.EditText;

public final class KeyboardGuardTask implements Runnable {
    public final EditText input;
    public final int mode;
    public KeyboardGuardTask(int mode, EditText input) {
        this.mode = mode;
        this.input = input;
    }
    @Override public final void run() {
        switch (this.mode) {
            case 0: KeyboardInputGuard.showKeyboard(this.input); break;
            default: KeyboardInputGuard.keepVisibleLater(this.input); break;
        }
    }
}
