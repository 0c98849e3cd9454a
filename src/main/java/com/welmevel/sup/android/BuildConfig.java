package com.welmevel.sup.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.babil.thegeneral";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "babilapp";
    public static final int VERSION_CODE = 193;
    public static final String VERSION_NAME = "0.193";
    public static final String welmevelAppLevel = "live";
}
