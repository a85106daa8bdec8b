package com.mivovex;

import org.json.JSONObject;

/**
 * Callback for the get and set requests. Both outcomes move to the UI thread before touching
 * views; a failure shows a fixed status line.
 */
class AdminPvpSettingsActivity$1 implements SupabaseGameApi.Callback {
   final AdminPvpSettingsActivity this$0;
   final String action;

   public AdminPvpSettingsActivity$1(AdminPvpSettingsActivity activity, String action) {
      this.this$0 = activity;
      this.action = action;
   }

   @Override
   public void ok(JSONObject data) {
      this.this$0.runOnUiThread(new ActionRunnable2(5, this, data, this.action));
   }

   @Override
   public void fail(String message) {
      this.this$0.runOnUiThread(new IndexedRunnable(4, this));
   }

   public static void runOkUpdate(AdminPvpSettingsActivity$1 callback, JSONObject data, String action) {
      AdminPvpSettingsActivity.applyReply(callback.this$0, data, action);
   }

   public static void runFailUpdate(AdminPvpSettingsActivity$1 callback) {
      AdminPvpSettingsActivity.showFailure(callback.this$0);
   }
}
