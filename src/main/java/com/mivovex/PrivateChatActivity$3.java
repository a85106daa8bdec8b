package com.mivovex;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Result of chat_send_subject. Both outcomes are moved to the UI thread before touching views.
 */
class PrivateChatActivity$3 implements SupabaseGameApi.Callback {
    final PrivateChatActivity owner;

    public PrivateChatActivity$3(PrivateChatActivity owner) {
        this.owner = owner;
    }

    public static void showSendFailure(PrivateChatActivity$3 callback, String error) {
        callback.deliverFail(error);
    }

    public static void reloadAfterSend(PrivateChatActivity$3 callback) {
        callback.reloadConversation();
    }

    public static void showSendSuccess(PrivateChatActivity$3 callback, JSONObject data) {
        callback.deliverOk(data);
    }

    @Override
    public void ok(final JSONObject data) {
        owner.runOnUiThread(new ActionRunnable(this, 27, data));
    }

    @Override
    public void fail(final String error) {
        owner.runOnUiThread(new ActionRunnable(this, 28, error));
    }

    private void reloadConversation() {
        PrivateChatActivity.reloadLatest(owner);
    }

    private void deliverOk(JSONObject data) {
        // send() disabled the field, so both outcomes must re-enable it.
        PrivateChatActivity.getInput(owner).setEnabled(true);
        PrivateChatActivity.getInput(owner).setText("");
        SmartSync.emit("messages");
        JSONObject response = PrivateChatActivity.unwrapData(owner, data);
        // If the reply already carries messages, it is rendered as a full reload. Otherwise the
        // latest page is fetched from the server.
        if (response != null && response.has("messages")) {
            PrivateChatActivity.renderChat(owner, response, false);
            PrivateChatActivity.getStatus(owner).setText("تم الإرسال • تم تحديث المحادثة فورًا");
            new Handler(Looper.getMainLooper()).postDelayed(new IndexedRunnable(28, this), 350);
        } else {
            PrivateChatActivity.getStatus(owner).setText("تم الإرسال • جاري تأكيد المحادثة من السيرفر…");
            PrivateChatActivity.reloadLatest(owner);
        }
    }

    /**
     * Typed text is kept on failure so the user can retry. The message shows both in the status
     * line and a dialog.
     */
    private void deliverFail(String error) {
        PrivateChatActivity.getInput(owner).setEnabled(true);
        String msg = RoyalDialog.friendlyProblem(error);
        PrivateChatActivity.getStatus(owner).setText(msg);
        RoyalDialog.problem(owner, "تعذر إرسال الرسالة", msg);
    }
}
