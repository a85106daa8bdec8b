package com.mivovex;

class WorldKingdomFarmActivity$2 extends WorldKingdomFarmActivity.UpgradeCallback {
    WorldKingdomFarmActivity$2(WorldKingdomFarmActivity activity) { super(activity); }
}
