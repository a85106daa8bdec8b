/*
 * Routes a view click to one of three static AcademyActivity handlers, chosen by the action fixed
 * at construction. Action 0 and 1 pick their own handler, and every other value, negatives
 * included, reaches onAcademyButtonClick2.
 */
package com.mivovex;

import android.view.View;

// Forwards a click to the handler selected by action.
public final class AcademyClickListener implements View.OnClickListener {
   public final int action;
   public final AcademyActivity activity;

   public AcademyClickListener(AcademyActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0:
         AcademyActivity.onAcademyButtonClick0(this.activity, view);
         return;
      case 1:
         AcademyActivity.onAcademyButtonClick1(this.activity, view);
         return;
      default:
         AcademyActivity.onAcademyButtonClick2(this.activity, view);
      }
   }
}
