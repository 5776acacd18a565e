package com.velravia.evalet;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.velravia.evalet";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "edaibo";
    public static final int VERSION_CODE = 4017;
    public static final String VERSION_NAME = "4.0.17";
    public static final boolean isOnline = true;
    public static final String buildPackageTime = "2018/09/26 08:46:14";
}
