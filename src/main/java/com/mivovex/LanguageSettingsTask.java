/*
 * Defers a language string to the language screen, either once a locale has been applied or to
 * make the choice on the UI thread.
 */
package com.mivovex;

public final class LanguageSettingsTask implements Runnable {
    public final int mode;
    public final LanguageSettingsActivity activity;
    public final String text;

    public LanguageSettingsTask(LanguageSettingsActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        // Mode 0 reports the applied locale; any other mode calls chooseOnUiThread with the same
        // text.
        switch (mode) {
            case 0:
                LanguageSettingsActivity.onLocaleApplied(activity, text);
                return;
            default:
                LanguageSettingsActivity.chooseOnUiThread(activity, text);
                return;
        }
    }
}
