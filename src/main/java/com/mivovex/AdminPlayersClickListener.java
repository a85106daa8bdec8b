package com.mivovex;

import android.view.View;

// Forwards a click to the handler selected by action.
public final class AdminPlayersClickListener implements View.OnClickListener {
   public final int action;
   public final AdminPlayersActivity activity;

   /**
    * Bound to one action per instance. 0 to 4 map to their own handlers, and any other value
    * reaches onBackClick.
    */
   public AdminPlayersClickListener(AdminPlayersActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0:
         AdminPlayersActivity.onGetClick(this.activity, view);
         return;
      case 1:
         AdminPlayersActivity.onSetGoldTransferClick(this.activity, view);
         return;
      case 2:
         AdminPlayersActivity.onTempBanClick(this.activity, view);
         return;
      case 3:
         AdminPlayersActivity.onPermanentBanClick(this.activity, view);
         return;
      case 4:
         AdminPlayersActivity.onUnbanClick(this.activity, view);
         return;
      default:
         AdminPlayersActivity.onBackClick(this.activity, view);
      }
   }
}
