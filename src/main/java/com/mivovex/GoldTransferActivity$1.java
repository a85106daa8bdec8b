package com.mivovex;

import org.json.JSONObject;

/**
 * Load callback for the transfer wallet state.
 */
class GoldTransferActivity$1 implements SupabaseGameApi.Callback {
   final GoldTransferActivity this$0;

   public GoldTransferActivity$1(GoldTransferActivity activity) {
      this.this$0 = activity;
   }

   @Override
   public void ok(JSONObject r) {
      this.this$0.runOnUiThread(new ActionRunnable(this, 10, r));
   }

   @Override
   public void fail(String m) {
      this.this$0.runOnUiThread(new ActionRunnable(this, 9, m));
   }

   public static void onStateLoaded(GoldTransferActivity$1 callback, JSONObject r) {
      callback.this$0.render(r);
   }

   public static void onTransferFailedStub(GoldTransferActivity$1 callback, String m) {
      callback.this$0.status.setText(RoyalDialog.friendlyProblem(m));
   }
}
