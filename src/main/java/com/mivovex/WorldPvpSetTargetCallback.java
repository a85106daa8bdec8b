package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for setting an alliance target. It keeps the dialog so the dialog can be closed on
 * success.
 */
class WorldPvpSetTargetCallback implements SupabaseGameApi.Callback {
   final WorldPvpActivity activity;
   final AlertDialog dialog;

   public WorldPvpSetTargetCallback(WorldPvpActivity activity, AlertDialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   // Entry points used by the runnables posted to the UI thread.
   public static void handleFailure(WorldPvpSetTargetCallback callback, String error) {
      callback.onFail(error);
   }

   public static void handleResult(WorldPvpSetTargetCallback callback, JSONObject response, AlertDialog shownDialog) {
      callback.onOk(response, shownDialog);
   }

   /**
    * A null error skips the special case and goes to friendlyProblem.
    */
   private void onFail(String error) {
      String message;
      // The ALLY_TARGET_NOT_ALLOWED error code gets its own message. Every other error text goes
      // through friendlyProblem.
      if (error != null && error.contains("ALLY_TARGET_NOT_ALLOWED")) {
         message = "لا يمكن وضع قرية عضو من نفس التحالف كهدف هجوم أو استطلاع.";
      } else {
         message = RoyalDialog.friendlyProblem(error);
      }

      RoyalDialog.problem(this.activity, "تعذر تحديد الهدف", message);
   }

   private void onOk(JSONObject response, AlertDialog shownDialog) {
      JSONArray loaded = response.optJSONArray("targets");
      JSONArray targets = loaded;
      if (loaded == null) {
         targets = new JSONArray();
      }

      WorldPvpActivity.setAllianceTargets(this.activity, targets);
      WorldPvpActivity.setTargetsLoaded(this.activity, true);
      // Here a missing canManage defaults to true, unlike the load callback, where it defaults to
      // false.
      WorldPvpActivity.setCanManageTargets(this.activity, response.optBoolean("canManage", true));
      shownDialog.dismiss();
      WorldPvpActivity.showNotice(this.activity, "🎯 تم تحديد هدف التحالف وإبلاغ الأعضاء");
      WorldPvpActivity.onTargetsChanged(this.activity);
      // This render has no null-panel check, unlike the other target callbacks.
      WorldPvpActivity.renderTargets(this.activity);
   }

   @Override
   public void fail(String error) {
      this.activity.runOnUiThread(new ActivityActionTask(this, 14, error));
   }

   @Override
   public void ok(JSONObject response) {
      Activity host = this.activity;
      AlertDialog shownDialog = this.dialog;
      // Passes the dialog captured at construction, so onOk closes that same dialog.
      host.runOnUiThread(new ActionRunnable2(this, response, shownDialog, 24, false));
   }
}
