package com.mivovex;

class AcademyActivity$1 extends AcademyActivity.TimerCallback {
    AcademyActivity$1(AcademyActivity activity) { super(activity); }
}
