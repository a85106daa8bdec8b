package com.mivovex;

import org.json.JSONObject;

/**
 * Load callback for the alliance state.
 */
class AllianceActivity$2 implements SupabaseGameApi.Callback {
   final AllianceActivity this$0;

   public AllianceActivity$2(AllianceActivity activity) {
      this.this$0 = activity;
   }

   @Override
   public void fail(String error) {
      this.this$0.runOnUiThread(new IndexedRunnable(8, this));
   }

   @Override
   public void ok(JSONObject data) {
      this.this$0.runOnUiThread(new DispatchRunnable(this, 13, data));
   }

   public static void invokeFail(AllianceActivity$2 callback) {
      callback.showFailure();
   }

   public static void invokeOk(AllianceActivity$2 callback, JSONObject data) {
      callback.applyState(data);
   }

   private void showFailure() {
      // While the user is editing, both outcomes are dropped so a response doesn't overwrite the
      // screen mid-edit.
      if (!AllianceActivity.isEditingNow(this.this$0)) {
         AllianceActivity.getStatus(this.this$0).setText("تعذر تحميل التحالف — حاول مجددًا");
      }
   }

   private void applyState(JSONObject data) {
      if (!AllianceActivity.isEditingNow(this.this$0)) {
         // lastState is stored before rendering so later reads match what is shown.
         AllianceActivity.setLastState(this.this$0, data);
         AllianceActivity.renderState(this.this$0, data);
      }
   }
}
