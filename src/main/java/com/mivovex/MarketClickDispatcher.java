/*
 * Click listener for MarketActivity: the selector chosen at construction routes each click to the
 * button, tab, item or action handler, passing the clicked view along.
 */
package com.mivovex;

import android.view.View;

public final class MarketClickDispatcher implements View.OnClickListener {
    public final int selector;
    public final MarketActivity activity;

    public MarketClickDispatcher(MarketActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            case 0:
                MarketActivity.onMarketButtonClick(activity, v);
                break;
            case 1:
                MarketActivity.onMarketTabClick(activity, v);
                break;
            case 2:
                MarketActivity.onMarketItemClick(activity, v);
                break;
            // Selector 3 and any unlisted value go to onMarketActionClick.
            default:
                MarketActivity.onMarketActionClick(activity, v);
                break;
        }
    }
}
