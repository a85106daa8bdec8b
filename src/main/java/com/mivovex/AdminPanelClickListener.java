/*
 * Routes each admin panel button click to one static AdminPanelActivity handler, passing the held
 * activity and the clicked view. The action is fixed when the listener is built, so one class
 * serves every button and each instance holds only the activity and its action.
 */
package com.mivovex;

import android.view.View;

// Forwards a click to the handler selected by action.
public final class AdminPanelClickListener implements View.OnClickListener {
   /**
    * Selects the handler. 0 to 11 map to their own handler. Any other value, including negatives,
    * reaches close.
    */
   public final int action;
   public final AdminPanelActivity activity;

   public AdminPanelClickListener(AdminPanelActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // Each handled case returns at once, so only one handler runs per click. An unlisted action,
      // such as 12, falls to the default and closes the panel rather than doing nothing.
      switch(this.action) {
      case 0:
         AdminPanelActivity.openServers(this.activity, view);
         return;
      case 1:
         AdminPanelActivity.openStats(this.activity, view);
         return;
      case 2:
         AdminPanelActivity.openWorldKingdom(this.activity, view);
         return;
      case 3:
         AdminPanelActivity.openSeason(this.activity, view);
         return;
      case 4:
         AdminPanelActivity.openPvpSettings(this.activity, view);
         return;
      case 5:
         AdminPanelActivity.openGold(this.activity, view);
         return;
      case 6:
         AdminPanelActivity.openBulkRewards(this.activity, view);
         return;
      case 7:
         AdminPanelActivity.openStaff(this.activity, view);
         return;
      case 8:
         AdminPanelActivity.openPlayers(this.activity, view);
         return;
      case 9:
         AdminPanelActivity.openServerSettings(this.activity, view);
         return;
      case 10:
         AdminPanelActivity.openCommunications(this.activity, view);
         return;
      case 11:
         AdminPanelActivity.openGameDesigner(this.activity, view);
         return;
      default:
         AdminPanelActivity.close(this.activity, view);
      }
   }
}
