package com.mivovex;

import org.json.JSONObject;

/**
 * Callback for the balance and adjust requests. Both outcomes move to the UI thread before
 * touching views.
 */
class AdminGoldActivity$1 implements SupabaseGameApi.Callback, AdminGoldActivity.GoldCallback {
   final AdminGoldActivity this$0;
   final String action;

   public AdminGoldActivity$1(AdminGoldActivity activity, String action) {
      this.this$0 = activity;
      this.action = action;
   }

   @Override
   public void ok(JSONObject response) {
      this.this$0.runOnUiThread(new ActionRunnable2(3, this, response, this.action));
   }

   @Override
   public void fail(String error) {
      this.this$0.runOnUiThread(new DispatchRunnable(this, 7, error));
   }

   public static void dispatchOk(AdminGoldActivity$1 callback, JSONObject response, String action) {
      AdminGoldActivity.showResult(callback.this$0, response, action);
   }
}
