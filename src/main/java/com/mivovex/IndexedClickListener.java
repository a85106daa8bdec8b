/*
 * One click listener type covering indexed items across many screens. It stores a target object
 * and an item index. On click, it casts the target to the class implied by kind and passes the
 * target, the index and the view to that class's static handler.
 */
package com.mivovex;

import android.app.Activity;
import android.view.View;

public final class IndexedClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int index;

    /**
     * The parameter order is index, kind, target, which differs from the field declaration order.
     * The target must be an instance of the class that this kind expects.
     */
    public IndexedClickListener(int index, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: AttackOrderActivity.onOptionClicked((AttackOrderActivity) target, index, view); break;
            case 1: KingdomSelectActivity.onKingdomClicked((KingdomSelectActivity) target, index, view); break;
            case 2: ModularCityActivity.onNavItemClicked((ModularCityActivity) target, index, view); break;
            case 3: RallyPointActivity.onTabClicked((RallyPointActivity) target, index, view); break;
            case 4: ReportsActivity.runSelectFilter((ReportsActivity) target, index, view); break;
            case 5: ResourceTransferActivity.fillRowMax((ResourceTransferActivity) target, index, view); break;
            // Kind 6 accepts any Activity, because the bottom navigation handler takes the base
            // type.
            case 6: RoyalBottomNavigation.onNavItemClick((Activity) target, index, view); break;
            case 7: RoyalDialog.onItemClicked((RoyalDialog.ItemAction) target, index, view); break;
            case 8: WorldKingdomCityScene.onPlotClick((WorldKingdomCityScene) target, index, view); break;
            // Kind 9 and every value outside 0 to 8 reach the farm plot handler.
            default: WorldKingdomFarmActivity.onPlotClicked((WorldKingdomFarmActivity) target, index, view); break;
        }
    }
}
