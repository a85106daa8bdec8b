package com.mivovex;

import android.widget.TextView;

import org.json.JSONObject;

/**
 * Wallet-load callback: own stock and the target's free storage.
 */
class ResourceTransferActivity$1 implements SupabaseGameApi.Callback {
    final ResourceTransferActivity this$0;

    public ResourceTransferActivity$1(ResourceTransferActivity activity) {
        this.this$0 = activity;
    }

    @Override public void ok(JSONObject response) { this$0.runOnUiThread(new ActivityActionTask(this, 3, response)); }

    @Override public void fail(String message) { this$0.runOnUiThread(new MultiTaskRunnable(3, this)); }

    public static void invokeOkUi(ResourceTransferActivity$1 callback, JSONObject response) {
        ResourceTransferActivity a = callback.this$0;
        JSONObject wallet = response.optJSONObject("wallet");
                    a.sourceVillageId = response.optLong("villageId", a.sourceVillageId); JSONObject target = response.optJSONObject("transferTarget"); JSONObject storage = target == null ? null : target.optJSONObject("freeStorage"); boolean canSend = false;
                    // A missing freeStorage object leaves capacity unknown, but a present object
                    // lacking a key yields 0, which blocks that resource. Negative values from the
                    // server are clamped to 0.
                    for (int index = 0; index < 4; index++) { a.available[index] = wallet == null ? 0 : Math.max(0, wallet.optLong(a.keys[index])); a.targetFree[index] = storage == null ? Long.MAX_VALUE : Math.max(0, storage.optLong(a.keys[index], 0)); if (a.sendable(index) > 0) canSend = true;
                      TextView label = a.getWindow().getDecorView().findViewWithTag("r" + index); if (label != null) label.setText(a.names[index] + "\nعندك: " + a.available[index] + " • الهدف يستوعب: " + (a.targetFree[index] == Long.MAX_VALUE ? "…" : a.targetFree[index])); }
                    // Sending is blocked only when both village ids are known and equal and the
                    // target is the signed-in player; another player's village with the same id is
                    // not treated as self.
                    boolean self = a.sourceVillageId > 0 && a.targetVillageId > 0 && a.sourceVillageId == a.targetVillageId && a.uid.equals(ServerSession.uid(a)); a.send.setEnabled(canSend && !self);
                    if (self) a.status.setText("هذه هي نفس القرية النشطة. اختر قرية أخرى لإرسال الموارد إليها.");
                    else if (target != null && target.optBoolean("full", false)) a.status.setText("مخزن القرية المستقبلة ممتلئ حاليًا. استخدم مواردها أو طوّر المخزن أولًا.");
                    else a.status.setText("اختر الكمية — زر «الكل» يرسل فقط ما يستوعبه مخزن الهدف.");
    }

    public static void invokeFailUi(ResourceTransferActivity$1 callback) {
        callback.this$0.status.setText("تعذر تحميل الموارد أو سعة القرية المستقبلة");
    }
}
