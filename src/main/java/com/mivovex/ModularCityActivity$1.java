package com.mivovex;

class ModularCityActivity$1 extends ModularCityActivity.DamageTick {
    ModularCityActivity$1(ModularCityActivity activity) { super(activity); }
}
