package com.mivovex;

import org.json.JSONObject;

/**
 * Callback shared by every communications request. Both outcomes run on the UI thread: success
 * clears the status and passes the response to done, while failure shows a friendly message and
 * done never runs.
 */
class AdminCommunicationsActivity$1 implements SupabaseGameApi.Callback, AdminCommunicationsActivity.SendCallback {
   final AdminCommunicationsActivity this$0;
   final AdminCommunicationsActivity.Done done;

   public AdminCommunicationsActivity$1(AdminCommunicationsActivity activity, AdminCommunicationsActivity.Done done) {
      this.this$0 = activity;
      this.done = done;
   }

   @Override
   public void ok(JSONObject d) {
      this.this$0.runOnUiThread(new ActionRunnable2(1, this, this.done, d));
   }

   @Override
   public void fail(String m) {
      this.this$0.runOnUiThread(new DispatchRunnable(this, 5, m));
   }

   public static void dispatchOk(AdminCommunicationsActivity$1 callback, AdminCommunicationsActivity.Done done, JSONObject d) {
      AdminCommunicationsActivity.dispatchOk(callback.this$0, done, d);
   }
}
