package com.mivovex;

class ArmyActivity$4 extends ArmyActivity.UpgradeCallback {
    ArmyActivity$4(ArmyActivity activity) { super(activity); }
}
