package com.mivovex;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Result of the report request, applied on the UI thread.
 */
class PrivateChatActivity$4 implements SupabaseGameApi.Callback {
    final PrivateChatActivity owner;

    public PrivateChatActivity$4(PrivateChatActivity owner) {
        this.owner = owner;
    }

    public static void showReportSent(PrivateChatActivity$4 callback) {
        callback.deliverOk();
    }

    public static void showReportFailure(PrivateChatActivity$4 callback, String e) {
        callback.deliverFail(e);
    }

    @Override
    public void ok(JSONObject d) {
        owner.runOnUiThread(new IndexedRunnable(29, this));
    }

    @Override
    public void fail(final String e) {
        owner.runOnUiThread(new ActionRunnable(this, 29, e));
    }

    /**
     * Success shows a long toast and also records the outcome in the status line.
     */
    private void deliverOk() {
        GameToast.makeText(owner, "تم إرسال البلاغ للإدارة", Toast.LENGTH_LONG).show();
        PrivateChatActivity.getStatus(owner).setText("تم تسجيل البلاغ بنجاح");
    }

    /**
     * Failure shows only a dialog, and the status line keeps its previous text.
     */
    private void deliverFail(String e) {
        RoyalDialog.problem(owner, "تعذر إرسال البلاغ", RoyalDialog.friendlyProblem(e));
    }
}
