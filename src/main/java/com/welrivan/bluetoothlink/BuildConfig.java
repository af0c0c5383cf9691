package com.welrivan.bluetoothlink;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "com.welrivan.bluetoothlink";
    public static final String BUILD_TYPE = "debug";
    @Deprecated
    public static final String APPLICATION_ID = "com.welrivan.bluetoothlink";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "@string/app_version";
}
