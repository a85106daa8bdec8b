/*
 * Defers one of three AllianceActivity voice-state calls. The text and flag are captured at
 * construction, so the call sees those values whenever the Runnable finally runs.
 */
package com.mivovex;

public final class AllianceTaskRunner implements Runnable {
    public final int mode;

    public final AllianceActivity activity;

    public final String text;

    /**
     * Forwarded as the third argument to each of the three handlers.
     */
    public final boolean flag;

    public AllianceTaskRunner(AllianceActivity activity, String text, boolean flag, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            AllianceActivity.applyVoiceState(activity, text, flag);
            break;
        case 1:
            AllianceActivity.updateVoiceState(activity, text, flag);
            break;
        // Modes other than 0 and 1 show the join state.
        default:
            AllianceActivity.showVoiceJoinState(activity, text, flag);
            break;
        }
    }
}
