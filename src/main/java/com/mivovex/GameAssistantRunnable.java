/*
 * Runs one of four argument-free tasks on the game assistant activity: the bubble task, the build
 * callback, the history load, or the forwarded build action for any other kind.
 */
package com.mivovex;

public final class GameAssistantRunnable implements Runnable {
    public final int kind;
    public final GameAssistantActivity activity;

    public GameAssistantRunnable(GameAssistantActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: GameAssistantActivity.runBubbleTask(activity); break;
            case 1: GameAssistantActivity.runBuildCallback(activity); break;
            case 2: GameAssistantActivity.runLoadHistoryTask(activity); break;
            default: GameAssistantActivity.forwardBuildAction(activity); break;
        }
    }
}
