package com.mivovex;

import org.json.JSONObject;

/**
 * Transfer callback. On success the recipient is cleared and the wallet reloaded.
 */
class GoldTransferActivity$3 implements SupabaseGameApi.Callback {
   final GoldTransferActivity this$0;

   public GoldTransferActivity$3(GoldTransferActivity activity) {
      this.this$0 = activity;
   }

   @Override
   public void ok(JSONObject r) {
      this.this$0.runOnUiThread(new ActionRunnable(this, 13, r));
   }

   @Override
   public void fail(String m) {
      this.this$0.runOnUiThread(new ActionRunnable(this, 14, m));
   }

   public static void onTransferOk(GoldTransferActivity$3 callback, JSONObject r) {
      GoldTransferActivity a = callback.this$0;
      a.busy=false;a.amount.setText("");a.status.setText(r.optString("message","تم التحويل بنجاح"));a.targetUid="";a.targetName="";a.selected.setText("لم يتم اختيار لاعب");a.load();SmartSync.emit("resources");
   }

   public static void onTransferFailed(GoldTransferActivity$3 callback, String m) {
      GoldTransferActivity a = callback.this$0;
      a.busy=false;a.send.setEnabled(a.enabled&&!a.targetUid.isEmpty());a.status.setText(RoyalDialog.friendlyProblem(m));
   }
}
