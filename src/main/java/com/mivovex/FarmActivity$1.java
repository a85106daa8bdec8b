package com.mivovex;

class FarmActivity$1 extends FarmActivity.DamageTick {
    FarmActivity$1(FarmActivity activity) { super(activity); }
}
