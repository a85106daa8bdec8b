/*
 * Routes a chat screen click to one of four static PrivateChatActivity handlers, chosen by the
 * action fixed at construction.
 */
package com.mivovex;

import android.view.View;

// Forwards a click to the handler selected by action.
public final class PrivateChatClickListener implements View.OnClickListener {
   public final int action;
   public final PrivateChatActivity activity;

   public PrivateChatClickListener(PrivateChatActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // Actions 0, 1 and 2 pick their own handler. Every other value, whether negative or above 2,
      // reaches onChatButtonClick3, so no click is ignored.
      switch(this.action) {
      case 0:
         PrivateChatActivity.onChatButtonClick0(this.activity, view);
         return;
      case 1:
         PrivateChatActivity.onChatButtonClick1(this.activity, view);
         return;
      case 2:
         PrivateChatActivity.onChatButtonClick2(this.activity, view);
         return;
      default:
         PrivateChatActivity.onChatButtonClick3(this.activity, view);
      }
   }
}
