package com.mivovex;

import org.json.JSONObject;

/**
 * Callback for the get and set requests. Both outcomes move to the UI thread before touching views.
 */
class AdminGameDesignerActivity$1 implements SupabaseGameApi.Callback, AdminGameDesignerActivity.ListCallback {
   final AdminGameDesignerActivity this$0;
   final String action;

   public AdminGameDesignerActivity$1(AdminGameDesignerActivity activity, String action) {
      this.this$0 = activity;
      this.action = action;
   }

   @Override
   public void ok(JSONObject r) {
      this.this$0.runOnUiThread(new ActionRunnable2(2, this, r, this.action));
   }

   @Override
   public void fail(String m) {
      this.this$0.runOnUiThread(new DispatchRunnable(this, 6, m));
   }

   public static void handleServerOk(AdminGameDesignerActivity$1 callback, JSONObject r, String action) {
      AdminGameDesignerActivity.handleServerOk(callback.this$0, r, action);
   }
}
