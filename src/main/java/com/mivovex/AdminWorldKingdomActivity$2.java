package com.mivovex;

import org.json.JSONObject;

/**
 * Callback for the set request from save.
 */
class AdminWorldKingdomActivity$2 implements SupabaseGameApi.Callback {
   final AdminWorldKingdomActivity this$0;

   public AdminWorldKingdomActivity$2(AdminWorldKingdomActivity activity) {
      this.this$0 = activity;
   }

   @Override
   public void fail(String error) {
      this.this$0.runOnUiThread(new DispatchRunnable(this, 11, error));
   }

   @Override
   public void ok(JSONObject data) {
      this.this$0.runOnUiThread(new IndexedRunnable(7, this));
   }

   public static void invokeSaveFailure(AdminWorldKingdomActivity$2 callback, String error) {
      callback.showSaveFailure(error);
   }

   public static void invokeSaveSuccess(AdminWorldKingdomActivity$2 callback) {
      callback.showSaved();
   }

   /**
    * Re-enables the save button that save disabled before sending.
    */
   private void showSaveFailure(String error) {
      AdminWorldKingdomActivity.getSaveButton(this.this$0).setEnabled(true);
      // The error goes through clean, so codes such as FORBIDDEN appear as readable text.
      AdminWorldKingdomActivity.getStatusView(this.this$0)
         .setText("\u062a\u0639\u0630\u0631 \u0627\u0644\u062d\u0641\u0638: " + AdminWorldKingdomActivity.cleanMessage(this.this$0, error));
   }

   private void showSaved() {
      // Both outcomes re-enable the button, so a save can always be retried.
      AdminWorldKingdomActivity.getSaveButton(this.this$0).setEnabled(true);
      AdminWorldKingdomActivity.getStatusView(this.this$0)
         .setText("\u062a\u0645 \u0627\u0644\u062d\u0641\u0638 \u2713 \u0627\u0644\u0639\u062f \u0627\u0644\u062a\u0646\u0627\u0632\u0644\u064a \u0633\u064a\u0638\u0647\u0631 \u0641\u0648\u0642 \u0645\u0645\u0644\u0643\u0629 \u0627\u0644\u0639\u0627\u0644\u0645");
      // Reloads so the form and the current-state line match what the server stored.
      AdminWorldKingdomActivity.reload(this.this$0);
   }
}
