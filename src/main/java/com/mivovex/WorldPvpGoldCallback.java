package com.mivovex;

import org.json.JSONObject;

/**
 * Callback that refreshes the gold value shown.
 */
class WorldPvpGoldCallback implements SupabaseGameApi.Callback {
   final WorldPvpActivity activity;

   public WorldPvpGoldCallback(WorldPvpActivity activity) {
      this.activity = activity;
   }

   // Entry point used by the runnable posted to the UI thread.
   public static void handleSuccess(WorldPvpGoldCallback callback, JSONObject response) {
      callback.onOk(response);
   }

   private void onOk(JSONObject response) {
      // The state is looked up under "state", then under "gameState", and finally the response
      // itself is used.
      JSONObject state = response.optJSONObject("state");
      JSONObject found = state;
      if (state == null) {
         found = response.optJSONObject("gameState");
      }

      state = found;
      if (found == null) {
         state = response;
      }

      // A missing gold field keeps the current gold.
      long gold = state.optLong("gold", WorldPvpActivity.getGold(this.activity));
      WorldPvpActivity.setGold(this.activity, gold);
      WorldPvpActivity.refreshGoldViews(this.activity);
   }

   @Override
   public void fail(String error) {
      // Failure only posts a runnable and changes no gold here.
      this.activity.runOnUiThread(new WorldPvpRunnable(this.activity, 7));
   }

   @Override
   public void ok(JSONObject response) {
      this.activity.runOnUiThread(new ActivityActionTask(this, 18, response));
   }
}
