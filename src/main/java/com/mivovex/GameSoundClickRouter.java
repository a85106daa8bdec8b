/*
 * Sends sound settings clicks to a static GameSoundSettingsActivity handler: kind 0 tests sounds,
 * and any other value goes back.
 */
package com.mivovex;

// Routes sound settings clicks to GameSoundSettingsActivity, chosen by kind.
public final class GameSoundClickRouter implements android.view.View.OnClickListener {
    public final int kind;
    public final GameSoundSettingsActivity activity;

    public GameSoundClickRouter(GameSoundSettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0: GameSoundSettingsActivity.forwardTestSounds(activity, v); break;
            default: GameSoundSettingsActivity.forwardBack(activity, v); break;
        }
    }
}
