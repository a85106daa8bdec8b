package com.mivovex;

import org.json.JSONObject;

/**
 * Callback for every player action. Both outcomes move to the UI thread before touching views.
 */
class AdminPlayersActivity$1 implements SupabaseGameApi.Callback, AdminPlayersActivity.PlayersCallback {
   final AdminPlayersActivity this$0;
   final String action;

   public AdminPlayersActivity$1(AdminPlayersActivity activity, String action) {
      this.this$0 = activity;
      this.action = action;
   }

   @Override
   public void ok(JSONObject r) {
      this.this$0.runOnUiThread(new ActionRunnable2(4, this, r, this.action));
   }

   @Override
   public void fail(String m) {
      this.this$0.runOnUiThread(new DispatchRunnable(this, 8, m));
   }

   public static void runOkUi(AdminPlayersActivity$1 callback, JSONObject r, String action) {
      AdminPlayersActivity.runOkUi(callback.this$0, r, action);
   }
}
