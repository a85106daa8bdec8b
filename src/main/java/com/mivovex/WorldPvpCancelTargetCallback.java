package com.mivovex;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for cancelling an alliance target.
 */
class WorldPvpCancelTargetCallback implements SupabaseGameApi.Callback {
   final WorldPvpActivity activity;

   public WorldPvpCancelTargetCallback(WorldPvpActivity activity) {
      this.activity = activity;
   }

   // Entry points used by the runnables posted to the UI thread.
   public static void handleFailure(WorldPvpCancelTargetCallback callback, String error) {
      callback.onFail(error);
   }

   public static void handleSuccess(WorldPvpCancelTargetCallback callback, JSONObject response) {
      callback.onOk(response);
   }

   private void onFail(String error) {
      RoyalDialog.problem(this.activity, "تعذر إلغاء الهدف", RoyalDialog.friendlyProblem(error));
   }

   /**
    * Only the list is replaced. The loaded and canManage flags keep their values.
    */
   private void onOk(JSONObject response) {
      JSONArray loaded = response.optJSONArray("targets");
      JSONArray targets = loaded;
      // A missing targets array becomes an empty array, so the stored list is never null.
      if (loaded == null) {
         targets = new JSONArray();
      }

      WorldPvpActivity.setAllianceTargets(this.activity, targets);
      WorldPvpActivity.showNotice(this.activity, "تم إلغاء هدف التحالف");
      WorldPvpActivity.onTargetsChanged(this.activity);
      // The panel may not exist yet. It is rendered only when it does.
      if (WorldPvpActivity.getTargetsPanel(this.activity) != null) {
         WorldPvpActivity.renderTargets(this.activity);
      }

   }

   @Override
   public void fail(String error) {
      this.activity.runOnUiThread(new ActivityActionTask(this, 16, error));
   }

   @Override
   public void ok(JSONObject response) {
      this.activity.runOnUiThread(new ActivityActionTask(this, 15, response));
   }
}
