package com.bribemex.kisslive;

import com.bribemex.kisslive.net.NetMode;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.bribemex.kisslive";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "UME_GOOGLE";
    public static final int VERSION_CODE = 433;
    public static final String VERSION_NAME = "4.3.3";
    public static final NetMode mode = NetMode.ONLINE;
    public static final boolean ZH_SUPPORT = false;
    public static final boolean LOG_DEBUG = false;
    public static final String DEVICE_GROUP_ID = "android";
}
