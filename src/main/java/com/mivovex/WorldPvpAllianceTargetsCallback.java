package com.mivovex;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for loading the alliance targets. Results are applied on the UI thread through the
 * posted runnables.
 */
class WorldPvpAllianceTargetsCallback implements SupabaseGameApi.Callback {
   final WorldPvpActivity activity;

   public WorldPvpAllianceTargetsCallback(WorldPvpActivity activity) {
      this.activity = activity;
   }

   // Entry points used by the runnables posted to the UI thread.
   public static void handleSuccess(WorldPvpAllianceTargetsCallback callback, JSONObject response) {
      callback.okOnUi(response);
   }

   public static void deliverUiResult(WorldPvpAllianceTargetsCallback callback) {
      callback.failOnUi();
   }

   /**
    * On failure the list is cleared and marked not loaded, and management is turned off, so the
    * panel shows no old targets.
    */
   private void failOnUi() {
      WorldPvpActivity.setTargetsLoaded(this.activity, false);
      WorldPvpActivity.setCanManageTargets(this.activity, false);
      WorldPvpActivity.setAllianceTargets(this.activity, new JSONArray());
      // The panel may not exist yet. It is rendered only when it does.
      if (WorldPvpActivity.getTargetsPanel(this.activity) != null) {
         WorldPvpActivity.renderTargets(this.activity);
      }

   }

   private void okOnUi(JSONObject response) {
      WorldPvpActivity.setTargetsLoaded(this.activity, true);
      // A missing canManage flag means management is not allowed.
      WorldPvpActivity.setCanManageTargets(this.activity, response.optBoolean("canManage", false));
      JSONArray loaded = response.optJSONArray("targets");
      JSONArray targets = loaded;
      // A missing targets array is stored as an empty array, so the stored list is never null.
      if (loaded == null) {
         targets = new JSONArray();
      }

      WorldPvpActivity.setAllianceTargets(this.activity, targets);
      if (WorldPvpActivity.getTargetsPanel(this.activity) != null) {
         WorldPvpActivity.renderTargets(this.activity);
      }

   }

   @Override
   public void fail(String error) {
      this.activity.runOnUiThread(new MultiTaskRunnable(9, this));
   }

   @Override
   public void ok(JSONObject response) {
      this.activity.runOnUiThread(new ActivityActionTask(this, 13, response));
   }
}
