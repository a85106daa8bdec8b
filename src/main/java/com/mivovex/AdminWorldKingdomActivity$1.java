package com.mivovex;

import org.json.JSONObject;

/**
 * Callback for the get request from load. Both outcomes move to the UI thread before touching
 * views.
 */
class AdminWorldKingdomActivity$1 implements SupabaseGameApi.Callback {
   final AdminWorldKingdomActivity this$0;

   public AdminWorldKingdomActivity$1(AdminWorldKingdomActivity activity) {
      this.this$0 = activity;
   }

   @Override
   public void fail(String error) {
      this.this$0.runOnUiThread(new IndexedRunnable(6, this));
   }

   @Override
   public void ok(JSONObject data) {
      this.this$0.runOnUiThread(new DispatchRunnable(this, 10, data));
   }

   public static void invokeFailure(AdminWorldKingdomActivity$1 callback) {
      callback.showLoadFailure();
   }

   public static void invokeSuccess(AdminWorldKingdomActivity$1 callback, JSONObject data) {
      callback.applySettings(data);
   }

   /**
    * The error text is ignored, so every load failure shows the same status.
    */
   private void showLoadFailure() {
      AdminWorldKingdomActivity.getStatusView(this.this$0)
         .setText("\u062a\u0639\u0630\u0631 \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a");
   }

   private void applySettings(JSONObject data) {
      AdminWorldKingdomActivity.renderSettings(this.this$0, data);
   }
}
