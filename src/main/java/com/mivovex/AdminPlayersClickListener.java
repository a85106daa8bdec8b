package com.mivovex;

import android.view.View;

// Forwards a click to the handler selected by action.
public final class AdminPlayersClickListener implements View.OnClickListener {
   public final int action;
   public final AdminPlayersActivity activity;

   /**
    * Bound to one action per instance. 0 to 4 map to their own handlers, and any other value
    * reaches onPlayersButtonClick5.
    */
   public AdminPlayersClickListener(AdminPlayersActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0:
         AdminPlayersActivity.onPlayersButtonClick0(this.activity, view);
         return;
      case 1:
         AdminPlayersActivity.onPlayersButtonClick1(this.activity, view);
         return;
      case 2:
         AdminPlayersActivity.onPlayersButtonClick2(this.activity, view);
         return;
      case 3:
         AdminPlayersActivity.onPlayersButtonClick3(this.activity, view);
         return;
      case 4:
         AdminPlayersActivity.onPlayersButtonClick4(this.activity, view);
         return;
      default:
         AdminPlayersActivity.onPlayersButtonClick5(this.activity, view);
      }
   }
}
