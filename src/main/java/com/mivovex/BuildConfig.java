package com.mivovex;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.mivovex";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 292;
    public static final String VERSION_NAME = "4.18.292-server-support";
    public static final String ADMOB_BANNER_ID = "";
    public static final String ADMOB_REWARDED_ID = "ca-app-pub-0000000000000000/0000000000";
}
