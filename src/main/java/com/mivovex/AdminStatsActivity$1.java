package com.mivovex;

/**
 * Callback for the statistics request. Both outcomes move to the UI thread before touching views.
 */
class AdminStatsActivity$1 implements BackendHttp.Callback {
   final AdminStatsActivity this$0;

   public AdminStatsActivity$1(AdminStatsActivity activity) {
      this.this$0 = activity;
   }

   @Override
   public void ok(String body) {
      this.this$0.runOnUiThread(new AdminStatsTask(this, body, 1));
   }

   @Override
   public void fail(String error) {
      this.this$0.runOnUiThread(new AdminStatsTask(this, error, 0));
   }

   public static void handleOk(AdminStatsActivity$1 callback, String body) {
      AdminStatsActivity.applyStats(callback.this$0, body);
   }

   public static void handleFail(AdminStatsActivity$1 callback, String error) {
      AdminStatsActivity.showLoadFailure(callback.this$0, error);
   }
}
