package com.mivovex;

class PalaceActivity$1 extends PalaceActivity.LoadCallback {
    PalaceActivity$1(PalaceActivity activity) { super(activity); }
}
