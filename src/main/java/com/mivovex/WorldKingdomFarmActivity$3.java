package com.mivovex;

class WorldKingdomFarmActivity$3 extends WorldKingdomFarmActivity.LoadCallback {
    WorldKingdomFarmActivity$3(WorldKingdomFarmActivity activity) { super(activity); }
}
