/*
 * Compile-time build settings: package name, build type, distribution channel, version code and
 * name, and boolean switches for phone calls, notifications, lock screen, analytics, test ads,
 * debug logging and feature O. Every value is a constant, so changes need a rebuild.
 */
package com.soldaren.ringtone;

public final class AppConfig {
    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "com.soldaren.incallhh";
    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL = "huawei";
    public static final int VERSION_CODE = 1050;
    public static final String VERSION_NAME = "1.0.5.0";


    public static final boolean FORCE_UPDATE = false;

    public static final boolean ENABLE_ANALYTICS = false;
    public static final String BUILD_DATE = "2023-02-11";

    public static final boolean ENABLE_PHONECALL = true;

    public static final boolean ENABLE_NOTIFICATION = true;

    public static final boolean ENABLE_LOCK_SCREEN = true;

    public static final boolean ENABLE_TEST_ADS = false;

    public static final boolean ENABLE_DEBUG_LOG = false;

    public static final boolean ENABLE_FEATURE_O = true;
}
