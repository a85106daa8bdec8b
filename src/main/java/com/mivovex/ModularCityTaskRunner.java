/*
 * Wraps one ModularCityActivity task in a Runnable so it can be posted or run later. The action
 * picked at construction decides which static method runs on the held activity, and each run calls
 * just that one.
 */
package com.mivovex;

// Runs the city task selected by action.
public final class ModularCityTaskRunner implements Runnable {
   /**
    * This value is fixed for the life of the runner, so posting the same instance again repeats
    * the same task.
    */
   public final int action;
   public final ModularCityActivity activity;

   /**
    * Selects the city task. 5 loads the remote upgrade state, and any value outside 0 to 8 opens
    * the rally point.
    */
   public ModularCityTaskRunner(ModularCityActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void run() {
      // Cases 0 to 3 refresh the state or the damage views (on create, on resume, or each view on
      // its own), and 4, 6, 7 and 8 open the palace, army, academy and market.
      switch(this.action) {
      case 0:
         ModularCityActivity.refreshState(this.activity);
         return;
      case 1:
         ModularCityActivity.refreshDamageViewsOnCreate(this.activity);
         return;
      case 2:
         ModularCityActivity.refreshDamageViewsOnResume(this.activity);
         return;
      case 3:
         ModularCityActivity.refreshAllDamageViewsIndependently(this.activity);
         return;
      case 4:
         ModularCityActivity.openPalace(this.activity);
         return;
      case 5:
         ModularCityActivity.loadRemoteUpgradeState(this.activity);
         return;
      case 6:
         ModularCityActivity.openArmy(this.activity);
         return;
      case 7:
         ModularCityActivity.openAcademy(this.activity);
         return;
      case 8:
         ModularCityActivity.openMarket(this.activity);
         return;
      default:
         ModularCityActivity.openRallyPoint(this.activity);
      }
   }
}
