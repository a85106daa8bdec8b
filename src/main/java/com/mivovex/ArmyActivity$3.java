package com.mivovex;

class ArmyActivity$3 extends ArmyActivity.TrainCallback {
    ArmyActivity$3(ArmyActivity activity, int index) { super(activity, index); }
}
