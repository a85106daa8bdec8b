/*
 * Sends each click on an alliance screen view to one of five static AllianceActivity handlers,
 * chosen by the kind fixed at construction, with the clicked view.
 */
package com.mivovex;

// Routes alliance screen clicks to AllianceActivity, chosen by kind.
public final class AllianceClickListener implements android.view.View.OnClickListener {
    /**
     * Values 0 to 3 have cases, and any other value leaves the voice room.
     */
    public final int kind;
    public final AllianceActivity activity;

    public AllianceClickListener(AllianceActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0: AllianceActivity.leaveAlliance(activity, v); break;
            case 1: AllianceActivity.tapOpenVoiceRoom(activity, v); break;
            case 2: AllianceActivity.tapVoiceJoin(activity, v); break;
            case 3: AllianceActivity.tapVoiceMute(activity, v); break;
            default: AllianceActivity.leaveVoiceRoom(activity, v); break;
        }
    }
}
