package com.mivovex;

import org.json.JSONObject;

/**
 * Result of a chat_full request. prepend records whether it was an older-page request or a full
 * reload.
 */
class PrivateChatActivity$1 implements SupabaseGameApi.Callback {
    final PrivateChatActivity owner;
    final boolean prepend;

    public PrivateChatActivity$1(PrivateChatActivity owner, boolean prepend) {
        this.owner = owner;
        this.prepend = prepend;
    }

    public static void deliverOk(PrivateChatActivity$1 callback, JSONObject d, boolean prepend) {
        callback.deliverOk(d, prepend);
    }

    public static void deliverFail(PrivateChatActivity$1 callback) {
        callback.deliverFail();
    }

    @Override
    public void ok(final JSONObject d) {
        // A positive unreadCount triggers another mark-read call from the callback thread, before
        // rendering is queued.
        if (d.optInt("unreadCount", 0) > 0) PrivateChatActivity.markRead(owner);
        owner.runOnUiThread(new JsonTaskRunner(this, d, prepend));
    }

    @Override
    public void fail(String e) {
        // On failure only the status text changes, and the messages already shown stay.
        owner.runOnUiThread(new IndexedRunnable(27, this));
    }

    private void deliverOk(JSONObject d, boolean prepend) {
        PrivateChatActivity.renderChat(owner, d, prepend);
    }

    private void deliverFail() {
        PrivateChatActivity.getStatus(owner).setText("تعذر تحميل المحادثة");
    }
}
