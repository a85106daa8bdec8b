package com.mivovex;

import android.view.View;

// Forwards a click to the handler selected by action.
public final class AdminPanelClickListener implements View.OnClickListener {
   /**
    * Selects the handler. 0 to 11 map to their own handler. Any other value, including negatives,
    * reaches onPanelButtonClick12.
    */
   public final int action;
   public final AdminPanelActivity activity;

   /**
    * One listener class serves every panel button. Each instance is bound to a single action when
    * it is constructed.
    */
   public AdminPanelClickListener(AdminPanelActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0:
         AdminPanelActivity.onPanelButtonClick0(this.activity, view);
         return;
      case 1:
         AdminPanelActivity.onPanelButtonClick1(this.activity, view);
         return;
      case 2:
         AdminPanelActivity.onPanelButtonClick2(this.activity, view);
         return;
      case 3:
         AdminPanelActivity.onPanelButtonClick3(this.activity, view);
         return;
      case 4:
         AdminPanelActivity.onPanelButtonClick4(this.activity, view);
         return;
      case 5:
         AdminPanelActivity.onPanelButtonClick5(this.activity, view);
         return;
      case 6:
         AdminPanelActivity.onPanelButtonClick6(this.activity, view);
         return;
      case 7:
         AdminPanelActivity.onPanelButtonClick7(this.activity, view);
         return;
      case 8:
         AdminPanelActivity.onPanelButtonClick8(this.activity, view);
         return;
      case 9:
         AdminPanelActivity.onPanelButtonClick9(this.activity, view);
         return;
      case 10:
         AdminPanelActivity.onPanelButtonClick10(this.activity, view);
         return;
      case 11:
         AdminPanelActivity.onPanelButtonClick11(this.activity, view);
         return;
      // The default covers 12 and any value outside 0 to 11.
      default:
         AdminPanelActivity.onPanelButtonClick12(this.activity, view);
      }
   }
}
