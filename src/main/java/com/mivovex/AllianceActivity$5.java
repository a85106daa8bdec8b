package com.mivovex;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Callback for alliance commands. It matches the message callback without an input field.
 */
class AllianceActivity$5 implements SupabaseGameApi.Callback {
   final AllianceActivity this$0;

   public AllianceActivity$5(AllianceActivity activity) {
      this.this$0 = activity;
   }

   @Override
   public void fail(String error) {
      this.this$0.runOnUiThread(new DispatchRunnable(this, 15, error));
   }

   @Override
   public void ok(JSONObject data) {
      this.this$0.runOnUiThread(new DispatchRunnable(this, 16, data));
   }

   public static void invokeExecFail(AllianceActivity$5 callback, String error) {
      callback.showExecFailure(error);
   }

   public static void invokeExecOk(AllianceActivity$5 callback, JSONObject data) {
      callback.applyExecSuccess(data);
   }

   private void showExecFailure(String error) {
      // The raw error is passed through friendlyProblem before the dialog shows it.
      RoyalDialog.problem(this.this$0, "تعذر تنفيذ أمر التحالف", RoyalDialog.friendlyProblem(error));
   }

   private void applyExecSuccess(JSONObject data) {
      // Emitted before the ok check, so listeners are notified whether or not the response is ok.
      SmartSync.emit("alliance", "messages");
      if (AllianceActivity.isOkResponse(this.this$0, data)) {
         // lastState is set first and rendering reads it back, keeping the two identical.
         AllianceActivity.setLastState(this.this$0, AllianceActivity.unwrapData(this.this$0, data));
         AllianceActivity.renderState(this.this$0, AllianceActivity.getLastState(this.this$0));
         AllianceActivity.getStatus(this.this$0).setText("تم التنفيذ • تم تحديث التحالف فورًا");
         Handler handler = new Handler(Looper.getMainLooper());
         AllianceActivity activity = this.this$0;
         // Runs once more after 350 ms on the main thread.
         handler.postDelayed(new AllianceRunnable(this.this$0, 1), 350L);
      } else {
         // A response that is not ok falls back to a full reload.
         AllianceActivity.reload(this.this$0);
      }
   }
}
