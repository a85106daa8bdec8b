/*
 * Deferred Runnable that, by selector, releases editor focus, scrolls to the input, or releases
 * the editor on blur in AllianceActivity, each using the captured view.
 */
package com.mivovex;

import android.view.View;

public final class AllianceRunnableDispatcher implements Runnable {
    public final int selector;
    public final AllianceActivity activity;
    /**
     * View captured at construction and passed to whichever handler runs.
     */
    public final View view;

    public AllianceRunnableDispatcher(AllianceActivity activity, View view, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0:
                AllianceActivity.releaseEditorFocus(activity, view);
                break;
            case 1:
                AllianceActivity.scrollToInput(activity, view);
                break;
            default:
                AllianceActivity.releaseEditorOnBlur(activity, view);
                break;
        }
    }
}
