package com.mivovex;

import android.view.View;

// Forwards a click to the handler selected by action.
public final class GoldTransferClickListener implements View.OnClickListener {
   public final int action;
   public final GoldTransferActivity activity;

   /**
    * 0 and 1 map to their own handlers. Any other value reaches onBackClick.
    */
   public GoldTransferClickListener(GoldTransferActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0:
         GoldTransferActivity.onSearchClick(this.activity, view);
         return;
      case 1:
         GoldTransferActivity.onConfirmClick(this.activity, view);
         return;
      default:
         GoldTransferActivity.onBackClick(this.activity, view);
      }
   }
}
