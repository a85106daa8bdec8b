/*
 * Adapts two voice chat callback interfaces to alliance activity handlers, so one small object can
 * be registered for either kind of voice update.
 */
package com.mivovex;

public final class AllianceCallback implements VoiceChatManager.RoomStateCallback, VoiceChatManager.Callback {
    public final int mode;
    public final AllianceActivity activity;

    public AllianceCallback(AllianceActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * For the two-argument form, mode 1 posts the join state and every other value posts the
     * general voice state.
     */
    @Override
    public void done(String roomId, boolean active) {
        switch (mode) {
            case 1:
                AllianceActivity.postVoiceJoinState(activity, roomId, active);
                return;
            default:
                AllianceActivity.postVoiceStateToUi(activity, roomId, active);
                return;
        }
    }

    /**
     * The three-argument form ignores mode and also passes on the channel name.
     */
    @Override
    public void done(boolean active, String roomId, String channelName) {
        AllianceActivity.postVoiceStateUpdate(activity, active, roomId, channelName);
    }
}
