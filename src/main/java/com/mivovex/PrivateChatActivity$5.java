package com.mivovex;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Result of a callSimple action. okMessage is the caller's success text, shown as a short toast.
 */
class PrivateChatActivity$5 implements SupabaseGameApi.Callback {
    final PrivateChatActivity owner;
    final String okMessage;

    public PrivateChatActivity$5(PrivateChatActivity owner, String okMessage) {
        this.owner = owner;
        this.okMessage = okMessage;
    }

    public static void showActionSuccess(PrivateChatActivity$5 callback, String message) {
        callback.deliverOk(message);
    }

    public static void showActionFailure(PrivateChatActivity$5 callback, String error) {
        callback.deliverFail(error);
    }

    @Override
    public void ok(JSONObject d) {
        owner.runOnUiThread(new PrivateChatTask(this, okMessage, 0));
    }

    @Override
    public void fail(final String e) {
        owner.runOnUiThread(new PrivateChatTask(this, e, 1));
    }

    /**
     * Reloading the latest page refreshes the block state in the status, button label and input
     * through render.
     */
    private void deliverOk(String message) {
        GameToast.makeText(owner, message, Toast.LENGTH_SHORT).show();
        SmartSync.emit("messages");
        PrivateChatActivity.reloadLatest(owner);
    }

    /**
     * Failure triggers no reload, so the block state on screen stays as it was.
     */
    private void deliverFail(String error) {
        RoyalDialog.problem(owner, "تعذر تنفيذ العملية", RoyalDialog.friendlyProblem(error));
    }
}
