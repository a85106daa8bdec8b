package com.mivovex;

// Runs the city task selected by action.
public final class ModularCityTaskRunner implements Runnable {
   public final int action;
   public final ModularCityActivity activity;

   /**
    * Selects the city task. 5 loads the remote upgrade state, and any value outside 0 to 8 runs
    * task 9.
    */
   public ModularCityTaskRunner(ModularCityActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   /**
    * Runs on whatever thread executes this Runnable. The caller picks the thread by where it posts
    * it.
    */
   @Override
   public final void run() {
      switch(this.action) {
      case 0:
         ModularCityActivity.runCityTask0(this.activity);
         return;
      case 1:
         ModularCityActivity.runCityTask1(this.activity);
         return;
      case 2:
         ModularCityActivity.runCityTask2(this.activity);
         return;
      case 3:
         ModularCityActivity.runCityTask3(this.activity);
         return;
      case 4:
         ModularCityActivity.runCityTask4(this.activity);
         return;
      case 5:
         ModularCityActivity.loadRemoteUpgradeState(this.activity);
         return;
      case 6:
         ModularCityActivity.runCityTask6(this.activity);
         return;
      case 7:
         ModularCityActivity.runCityTask7(this.activity);
         return;
      case 8:
         ModularCityActivity.runCityTask8(this.activity);
         return;
      default:
         ModularCityActivity.runCityTask9(this.activity);
      }
   }
}
