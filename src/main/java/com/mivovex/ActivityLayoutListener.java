/*
 * Forwards each global layout pass of a view tree to a static handler, passing the stored activity
 * and view. Action 0 goes to AllianceActivity, and any other value goes to RemoteLanguage.
 */
package com.mivovex;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

// Forwards a global layout pass to the handler selected by action.
public final class ActivityLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   public final int action;
   public final Activity activity;
   public final View view;

   public ActivityLayoutListener(Activity activity, int action, View view) {
      this.action = action;
      this.activity = activity;
      this.view = view;
   }

   @Override
   public final void onGlobalLayout() {
      switch(this.action) {
      case 0:
         // The cast throws ClassCastException unless an action-0 listener was built with an
         // AllianceActivity, while the other branch accepts any Activity.
         AllianceActivity.onGlobalLayoutChanged((AllianceActivity)this.activity, this.view);
         return;
      default:
         RemoteLanguage.onGlobalLayoutChanged(this.activity, this.view);
      }
   }
}
