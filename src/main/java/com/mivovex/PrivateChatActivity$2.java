package com.mivovex;

import org.json.JSONObject;

class PrivateChatActivity$2 implements SupabaseGameApi.Callback {
    final PrivateChatActivity owner;

    public PrivateChatActivity$2(PrivateChatActivity owner) {
        this.owner = owner;
    }

    public static void onReadDone() {
        refreshFinished();
    }

    // Nothing left to do once the unread counter has refreshed.
    private static void refreshFinished() {}

    @Override
    public void ok(JSONObject d) {
        // Once the server marks the thread read, the unread badge is refreshed.
        UnreadCounter.refreshNow(owner, new UnreadCountDoneCallback(0));
    }

    /**
     * Failure is ignored, so the badge keeps its old count.
     */
    @Override
    public void fail(String e) {}
}
