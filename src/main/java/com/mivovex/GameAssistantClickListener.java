/*
 * Forwards clicks on the game assistant screen to one of four static handlers on the activity. By
 * kind, these are the bubble, build and send handlers, with the forwarded build handler for
 * everything else.
 */
package com.mivovex;

import android.view.View;

public final class GameAssistantClickListener implements View.OnClickListener {
    public final int kind;
    public final GameAssistantActivity activity;

    public GameAssistantClickListener(GameAssistantActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The kind is fixed in the constructor, so a given listener always runs the same branch.
        switch (kind) {
            case 0: GameAssistantActivity.runBubbleClick(activity, view); break;
            case 1: GameAssistantActivity.onBuildClicked(activity, view); break;
            case 2: GameAssistantActivity.onSendClicked(activity, view); break;
            default: GameAssistantActivity.forwardBuildClick(activity, view); break;
        }
    }
}
