/*
 * Carries an int value to a handler chosen by action. The receiver is held as a plain Object and
 * cast only when run, so one class serves four unrelated receiver types.
 */
package com.mivovex;

import android.content.Context;

// Passes the stored value to the handler selected by action.
public final class MultiTargetRunner implements Runnable {
   public final int action;
   /**
    * Its required type depends on action. A mismatch shows up as a ClassCastException when run()
    * executes, not at construction.
    */
   public final Object target;
   public final int value;

   /**
    * The parameter order is value, action, target, unlike the field order. Swapping value and
    * action still compiles because both are int.
    */
   public MultiTargetRunner(int value, int action, Object target) {
      this.action = action;
      this.target = target;
      this.value = value;
   }

   @Override
   public final void run() {
      // 0 needs AllianceActivity.VoiceSessionListener, 1 ArmyActivity.TrainOrderCallback, 2 a Context, and any other
      // action a WorldPvpActivity.
      switch(this.action) {
      case 0:
         AllianceActivity.VoiceSessionListener.handlePostedValue((AllianceActivity.VoiceSessionListener)this.target, this.value);
         return;
      case 1:
         ArmyActivity.TrainOrderCallback.handlePostedValue((ArmyActivity.TrainOrderCallback)this.target, this.value);
         return;
      case 2:
         PushNotifications.handlePostedValue((Context)this.target, this.value);
         return;
      default:
         WorldPvpActivity.handlePostedValue((WorldPvpActivity)this.target, this.value);
      }
   }
}
