/*
 * Serves two kinds of click: upgrade buttons in ModularCityActivity and the upgrade button in
 * TimedUpgradePopup. Each constructor fills the shared Object fields with its own types, and
 * onClick casts them back according to action. The fields therefore only make sense together with
 * the constructor that built them.
 */
package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

// Forwards a click to the handler selected by action; the stored objects depend on it.
public final class TimedUpgradeClickListener implements View.OnClickListener {
   public final int action;
   public final Object target;
   public final String key;
   public final Object extra;
   public final TextView textView;
   public final Object payload;
   public final AlertDialog dialog;

   /**
    * This constructor always sets action 2, which reaches the default branch. Here target holds
    * the preferences, extra the host activity, textView the button and payload the popup listener.
    */
   public TimedUpgradeClickListener(SharedPreferences prefs, String key, Activity host, Button button, TimedUpgradePopup.Listener listener, AlertDialog dialog) {
      this.action = 2;
      this.target = prefs;
      this.key = key;
      this.extra = host;
      this.textView = button;
      this.payload = listener;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0:
         // Actions 0 and 1 need the second constructor, because they cast target to
         // ModularCityActivity, extra to String and payload to int[].
         ModularCityActivity.onUpgradeClick((ModularCityActivity)this.target, this.dialog, this.key, (String)this.extra, this.textView, (int[])this.payload, view);
         return;
      case 1:
         ModularCityActivity.onInstantUpgradeClick((ModularCityActivity)this.target, this.dialog, this.key, (String)this.extra, this.textView, (int[])this.payload, view);
         return;
      default:
         TimedUpgradePopup.onUpgradeButtonClick((SharedPreferences)this.target, this.key, (Activity)this.extra, (Button)this.textView, (TimedUpgradePopup.Listener)this.payload, this.dialog, view);
      }
   }

   /**
    * An action other than 0 or 1 passed here reaches the default branch, where casting the
    * ModularCityActivity target to SharedPreferences throws ClassCastException.
    */
   public TimedUpgradeClickListener(ModularCityActivity activity, AlertDialog dialog, String key, String extra, TextView textView, int[] values, int action) {
      this.action = action;
      this.target = activity;
      this.dialog = dialog;
      this.key = key;
      this.extra = extra;
      this.textView = textView;
      this.payload = values;
   }
}
