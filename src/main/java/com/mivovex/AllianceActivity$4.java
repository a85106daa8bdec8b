package com.mivovex;

import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * Callback for sending an alliance message. It keeps the input field so the field can be cleared
 * on success.
 */
class AllianceActivity$4 implements SupabaseGameApi.Callback {
   final AllianceActivity this$0;
   final EditText val$inputField;

   public AllianceActivity$4(AllianceActivity activity, EditText input) {
      this.this$0 = activity;
      this.val$inputField = input;
   }

   @Override
   public void fail(String error) {
      this.this$0.runOnUiThread(new DispatchRunnable(this, 14, error));
   }

   public static void invokeSendFail(AllianceActivity$4 callback, String error) {
      callback.showSendFailure(error);
   }

   public static void invokeSendOk(AllianceActivity$4 callback, EditText input, JSONObject data) {
      callback.applySendSuccess(input, data);
   }

   @Override
   public void ok(JSONObject data) {
      this.this$0.runOnUiThread(new ActionRunnable2(8, this, this.val$inputField, data));
   }

   private void showSendFailure(String error) {
      RoyalDialog.problem(this.this$0, "تعذر إرسال رسالة التحالف", RoyalDialog.friendlyProblem(error));
   }

   private void applySendSuccess(EditText input, JSONObject data) {
      // Cleared on any successful call, even when the response is not ok and a reload follows.
      input.setText("");
      // Emitted before the ok check, so listeners are notified in both branches.
      SmartSync.emit("alliance", "messages");
      if (AllianceActivity.isOkResponse(this.this$0, data)) {
         // The unwrapped payload becomes lastState, and rendering reads it back from there.
         AllianceActivity.setLastState(this.this$0, AllianceActivity.unwrapData(this.this$0, data));
         AllianceActivity.renderState(this.this$0, AllianceActivity.getLastState(this.this$0));
         AllianceActivity.getStatus(this.this$0).setText("تم الإرسال • تم تحديث التحالف فورًا");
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
