package com.mivovex;

import org.json.JSONObject;

/**
 * Callback for the staff get, set and remove requests. Both outcomes move to the UI thread before
 * touching views.
 */
class AdminStaffActivity$1 implements SupabaseGameApi.Callback, AdminStaffActivity.ListCallback {
   final AdminStaffActivity this$0;
   final String action;

   public AdminStaffActivity$1(AdminStaffActivity activity, String action) {
      this.this$0 = activity;
      this.action = action;
   }

   @Override
   public void ok(JSONObject r) {
      this.this$0.runOnUiThread(new ActionRunnable2(7, this, r, this.action));
   }

   @Override
   public void fail(String m) {
      this.this$0.runOnUiThread(new DispatchRunnable(this, 9, m));
   }

   public static void handleOk(AdminStaffActivity$1 callback, JSONObject r, String action) {
      AdminStaffActivity.handleOk(callback.this$0, r, action);
   }
}
