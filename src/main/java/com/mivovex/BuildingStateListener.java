/*
 * Relays a damage state change from BuildingDamageView to a static handler, passing along the
 * states array, index and the two images captured when the listener was made.
 */
package com.mivovex;

import android.widget.ImageView;

// Forwards damage state changes to the handler selected by action.
public final class BuildingStateListener implements BuildingDamageView.StateListener {
   public final int action;
   /**
    * The handler receives this array reference unchanged together with index, so any write it
    * makes is seen by every other holder of the same array.
    */
   public final boolean[] states;
   public final ImageView firstImage;
   public final int index;
   public final ImageView secondImage;

   public BuildingStateListener(boolean[] states, ImageView firstImage, int index, ImageView secondImage, int action) {
      this.action = action;
      this.states = states;
      this.firstImage = firstImage;
      this.index = index;
      this.secondImage = secondImage;
   }

   @Override
   public final void changed(boolean damaged) {
      // Action 0 sends the change to FarmActivity and any other value sends it to
      // ModularCityActivity, with the same arguments in the same order.
      switch(this.action) {
      case 0:
         FarmActivity.onDamageStateChanged(this.states, this.firstImage, this.index, this.secondImage, damaged);
         return;
      default:
         ModularCityActivity.onDamageStateChanged(this.states, this.firstImage, this.index, this.secondImage, damaged);
      }
   }
}
