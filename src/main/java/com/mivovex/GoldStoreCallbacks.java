/*
 * Implements four callback interfaces in one object. Each callback method forwards its arguments
 * unchanged, together with the held GoldStoreActivity, to a static method of that activity that
 * posts the data to JS.
 */
package com.mivovex;

import com.google.android.gms.internal.ads.er;

import java.util.List;

public final class GoldStoreCallbacks implements RewardedGoldConfig.Callback, d3.q_2, billing.BillingConnection.ProductsListener, billing.BillingConnection.PurchasesListener {
   public final GoldStoreActivity activity;

   public GoldStoreCallbacks(GoldStoreActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void c(er item) {
      GoldStoreActivity.postRewardedStateToJs(this.activity, item);
   }

   /**
    * The list is raw-typed, so its element type is fixed only by what postProductsToJs expects.
    */
   @Override
   public final void onListLoaded(o2.f_2 result, List list) {
      GoldStoreActivity.postProductsToJs(this.activity, result, list);
   }

   @Override
   public final void onStateLoaded(o2.f_2 result, o2.m_2 state) {
      GoldStoreActivity.postEntitlementsToJs(this.activity, result, state);
   }

   @Override
   public final void result(long amount) {
      // The amount is passed on as a long without any range check here.
      GoldStoreActivity.postRewardToJs(this.activity, amount);
   }
}
