package com.mivovex;

import org.json.JSONObject;

/**
 * Search callback: lists the players the server found.
 */
class GoldTransferActivity$2 implements SupabaseGameApi.Callback {
   final GoldTransferActivity this$0;

   public GoldTransferActivity$2(GoldTransferActivity activity) {
      this.this$0 = activity;
   }

   @Override
   public void ok(JSONObject r) {
      this.this$0.runOnUiThread(new ActionRunnable(this, 12, r));
   }

   @Override
   public void fail(String m) {
      this.this$0.runOnUiThread(new ActionRunnable(this, 11, m));
   }

   public static void onSearchLoaded(GoldTransferActivity$2 callback, JSONObject r) {
      callback.this$0.showResults(r.optJSONArray("players"));
   }

   public static void onSearchFailed(GoldTransferActivity$2 callback, String m) {
      callback.this$0.status.setText(RoyalDialog.friendlyProblem(m));
   }
}
