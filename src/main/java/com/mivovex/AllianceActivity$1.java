package com.mivovex;

/**
 * Voice session listener. Each update is moved to the UI thread before it touches views.
 */
class AllianceActivity$1 implements VoiceChatManager.SessionListener {
   final AllianceActivity activity;

   public AllianceActivity$1(AllianceActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onParticipantCount(int count) {
      this.activity.runOnUiThread(new MultiTargetRunner(count, 0, this));
   }

   @Override
   public void onSessionEnded(String message) {
      this.activity.runOnUiThread(new DispatchRunnable(this, 12, message));
   }

   public static void handlePostedValue(AllianceActivity$1 listener, int count) {
      listener.showParticipantCount(count);
   }

   public static void invokeSessionEnded(AllianceActivity$1 listener, String message) {
      listener.showSessionEnded(message);
   }

   private void showParticipantCount(int count) {
      // The voice views can be null, so each one is checked before use.
      if (AllianceActivity.getVoiceState(this.activity) != null) {
         AllianceActivity.getVoiceState(this.activity).setText("المتصلون الآن: " + count);
      }
   }

   private void showSessionEnded(String message) {
      if (AllianceActivity.getVoiceState(this.activity) != null) {
         AllianceActivity.getVoiceState(this.activity).setText(message);
      }

      if (AllianceActivity.getVoiceJoin(this.activity) != null) {
         // Restores the join button's label once the session ends, whatever the message.
         AllianceActivity.getVoiceJoin(this.activity).setText("دخول المجلس");
      }
   }
}
