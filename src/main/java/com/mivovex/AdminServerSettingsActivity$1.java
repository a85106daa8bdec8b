package com.mivovex;

import org.json.JSONObject;

/**
 * Callback for the get and set requests. Both outcomes move to the UI thread before touching
 * views; a failure shows a fixed status line.
 */
class AdminServerSettingsActivity$1 implements SupabaseGameApi.Callback {
   final AdminServerSettingsActivity this$0;
   final String action;

   public AdminServerSettingsActivity$1(AdminServerSettingsActivity activity, String action) {
      this.this$0 = activity;
      this.action = action;
   }

   @Override
   public void ok(JSONObject data) {
      this.this$0.runOnUiThread(new ActionRunnable2(6, this, data, this.action));
   }

   @Override
   public void fail(String message) {
      this.this$0.runOnUiThread(new IndexedRunnable(5, this));
   }

   public static void runOkUpdate(AdminServerSettingsActivity$1 callback, JSONObject data, String action) {
      AdminServerSettingsActivity.applyReply(callback.this$0, data, action);
   }

   public static void runFailUpdate(AdminServerSettingsActivity$1 callback) {
      AdminServerSettingsActivity.showFailure(callback.this$0);
   }
}
