package com.mivovex;

import org.json.JSONObject;

/**
 * Callback for the preview and grant requests. Both outcomes move to the UI thread because they
 * update views. The captured action decides how the reply is reported.
 */
class AdminBulkRewardsActivity$1 implements SupabaseGameApi.Callback, AdminBulkRewardsActivity.RewardCallback {
   final AdminBulkRewardsActivity this$0;
   final String action;

   public AdminBulkRewardsActivity$1(AdminBulkRewardsActivity activity, String action) {
      this.this$0 = activity;
      this.action = action;
   }

   @Override
   public void ok(JSONObject d) {
      this.this$0.runOnUiThread(new ActionRunnable2(0, this, this.action, d));
   }

   @Override
   public void fail(String m) {
      this.this$0.runOnUiThread(new DispatchRunnable(this, 4, m));
   }

   public static void deliverOk(AdminBulkRewardsActivity$1 callback, String action, JSONObject d) {
      AdminBulkRewardsActivity.deliverOk(callback.this$0, action, d);
   }
}
